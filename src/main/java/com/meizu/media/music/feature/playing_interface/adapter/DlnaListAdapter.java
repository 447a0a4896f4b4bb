/*
 * Lists playback targets for a device-picker dialog: the local player first, then the DLNA devices
 * reported by the shared playing state. refreshDevices rebuilds that list and hands it to the base
 * adapter. bindView marks the row whose id matches the current DLNA url. onClick maps the dialog's
 * chosen index back into the same list to switch the playback service's output device.
 */
package com.meizu.media.music.feature.playing_interface.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.ListDataAdapter;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.normandie.dlna.utils.DlnaDevice;
import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.List;

public class DlnaListAdapter extends ListDataAdapter<DlnaDevice> implements DialogInterface.OnClickListener {
    /**
     * Backing list that is also passed to setData; onClick indexes it directly, so dialog
     * positions line up with it.
     */
    private List<DlnaDevice> devices = new ArrayList<DlnaDevice>();

    public DlnaListAdapter(Context context) {
        super(context, null);
        refreshDevices();
    }

    /**
     * Clears and rebuilds on every call, so the local entry is always at index 0 and devices no
     * longer reported do not linger.
     */
    public void refreshDevices() {
        devices.clear();
        // A device with a null id stands for the local player.
        DlnaDevice localDevice = new DlnaDevice(null, MusicTools.getString(R.string.local_device));
        devices.add(localDevice);
        List<DlnaDevice> dlnaDeviceList = PlayingStateHelper.getPlayingState().getDlnaDevices();
        if (dlnaDeviceList != null) {
            devices.addAll(dlnaDeviceList);
        }
        setData(devices);
    }

    @Override
    protected void bindView(View view, Context context, int position, DlnaDevice device) {
        TextView textView = (TextView) view.findViewById(android.support.v4.R.id.text);
        ImageView checkedImageView = (ImageView) view.findViewById(R.id.checked);
        textView.setText(device.friendlyName);

        // Only the row whose id equals the active DLNA url shows the check mark; INVISIBLE keeps
        // the icon's space, so the text does not shift between rows.
        if (Utils.equals(device.deviceId, PlayingStateHelper.getPlayingState().getDlnaUrl())) {
            textView.setSelected(true);
            checkedImageView.setVisibility(View.VISIBLE);
        } else {
            textView.setSelected(false);
            checkedImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View newView(Context context, int position, List<DlnaDevice> list) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dlna_list_item, null);
        return v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions beyond the current list are ignored instead of throwing.
        if (which >= devices.size()) {
            return;
        }

        DlnaDevice dlnaDevice = devices.get(which);
        try {
            if (dlnaDevice.deviceId == null) {
                PlaybackServiceProxy.getProxy().setDevice(null);
            } else if (!dlnaDevice.deviceId.equals(PlayingStateHelper.getPlayingState().getDlnaUrl())) {
                PlaybackServiceProxy.getProxy().setDevice(dlnaDevice.deviceId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
