package meizu.sdk.compaign;

import android.content.Intent;

/**
 * Stand-in for the maker's campaign SDK class meizu.sdk.compaign.BaseDeliverData: the campaign
 * data a delivered intent carries, read from its extras "payload", "campaign_id" and
 * "deliver_id" (absent extras give null).
 */
public class BaseDeliverData {
    private final String payload;
    private final String campaignId;
    private final String deliverId;

    public BaseDeliverData(Intent intent) {
        payload = intent.getStringExtra("payload");
        campaignId = intent.getStringExtra("campaign_id");
        deliverId = intent.getStringExtra("deliver_id");
    }

    public String getPayload() {
        return payload;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getDeliverId() {
        return deliverId;
    }
}
