/*
 * Binds the second display's song cursor to list rows. newView inflates one row layout, and
 * bindItemView fills it from the given cursor: the title and artist columns as display text, then
 * a colour for both lines chosen by whether the row's _data column matches the playing state.
 */
package com.meizu.media.music.adapter.vice;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.media.music.R;

/**
 * The song list of the second-display drawer: one row per local song (title and artist), the row
 * of the playing file highlighted.
 */
public class ViceListAdapter extends CursorRecyclerAdapter {
    public ViceListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        // The parent supplies the row's layout params; false leaves attaching the row to the list.
        return LayoutInflater.from(mContext).inflate(R.layout.vice_list_item, parent, false);
    }

    @Override
    protected void bindItemView(View itemView, int position, Cursor cursor) {
        TextView title = (TextView) itemView.findViewById(R.id.item_title);
        TextView artist = (TextView) itemView.findViewById(R.id.item_subtitle);
        // Raw tag values pass through MusicTools before display rather than being shown as stored.
        title.setText(MusicTools.checkSongName(mContext, cursor.getString(cursor.getColumnIndex("title"))));
        artist.setText(MusicTools.checkArtistName(mContext, cursor.getString(cursor.getColumnIndex("artist"))));
        // The playing state keeps the playing file's address.
        boolean playing = Utils.equals(cursor.getString(cursor.getColumnIndex("_data")),
                PlayingStateHelper.getPlayingState().getArtist());
        // Both lines take one colour, so a row is either wholly highlighted or wholly white. Every
        // bind sets the colour again, so a recycled row never keeps the highlight of the row it
        // showed before.
        int color = mContext.getResources().getColor(playing ? R.color.music_color : R.color.white);
        title.setTextColor(color);
        artist.setTextColor(color);
    }
}
