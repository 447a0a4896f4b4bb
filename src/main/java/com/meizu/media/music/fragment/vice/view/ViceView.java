/*
 * Declares what a view must do so a VicePlaybackPresenter can drive it: edit-mode actions (cancel,
 * delete selected, select all), list and cursor updates, header text and counts, play-button
 * state, and showing or hiding the empty state.
 */
package com.meizu.media.music.fragment.vice.view;

import android.database.Cursor;

import com.meizu.media.music.feature.callback.Callback;
import com.meizu.media.music.fragment.vice.presenter.VicePlaybackPresenter;

public interface ViceView extends Callback<VicePlaybackPresenter> {
    void onCancelEdit();
    void onDeleteSelected();
    void onSelectAll();

    void refreshList();

    void setAlbumCount(int count);

    void setCursor(Cursor cursor);

    void setDataVisible(boolean visible);

    void setMultiSelect(boolean multiSelect);

    void setHeaderInfo(String singer, String songCount, String albumCount);

    void setPlayEnabled(boolean enabled);

    void setSelectedCount(int selectedCount);

    void setSongCount(int count);

    void showEmpty();

    void hideEmpty();
}
