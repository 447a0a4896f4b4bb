package meizu.sdk.compaign;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the maker's campaign SDK class meizu.sdk.compaign.CampaignApiClient. There is no
 * campaign server here: events are only logged.
 */
public class CampaignApiClient {
    public CampaignApiClient(Context context) {
    }

    public void sendEvent(String campaignId, String deliverId, Map<String, String> properties) {
        Log.i("CampaignApiClient", "event campaign=" + campaignId + " deliver=" + deliverId + " " + properties);
    }
}
