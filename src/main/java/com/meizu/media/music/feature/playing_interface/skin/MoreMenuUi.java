/*
 * Contract the menu presenter uses to drive the more-options panel: it sets the title, shows or
 * hides entries by song source and region, enables or relabels single entries, and passes int
 * states for comment and quality, with binding inherited from MvpView.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import com.meizu.media.music.feature.playing_interface.presenter.MenuPresenter;

public interface MoreMenuUi extends MvpView<MenuPresenter> {

    void setSongTitle(String title);

    void setDownloadAndShareState(boolean onlineSongSelected, boolean downloaded);

    void setOnlineMusicMenus(boolean onlineSongSelected);

    void setAlbumMenu(boolean enabled);

    void setArtistMenu(boolean enabled);

    void setCommentMenu(int state);

    void setQualityMenu(int state);

    void setRoamMenu(boolean enabled);

    void setDlnaMenu(boolean visible);

    void setCaiRing(boolean enabled);

    void setSendFile(boolean enabled);
}
