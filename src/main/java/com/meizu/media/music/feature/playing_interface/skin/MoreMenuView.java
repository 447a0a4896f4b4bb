/*
 * Binds the more-options panel's text entries to a MenuPresenter. The constructor looks up each
 * entry and routes its clicks to onClick, which collapses the host panel, logs a page event and
 * calls the matching presenter action. The presenter drives the other direction through the
 * MoreMenuUi setters, which show, hide, enable or relabel entries. setOnlineMusicMenus records the
 * region flag and the online-menu flag that setSendFile, updateMenuVisibility and onClick later
 * read, so it has to run before them for their result to match the current song.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import android.view.View;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.feature.playing_interface.presenter.MenuPresenter;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.meizu.media.musicuxip.UxipPageLogger;
import com.ruiwei.media.music.R;

public class MoreMenuView implements View.OnClickListener, MoreMenuUi {
    private final View rootView;
    private MenuPresenter presenter;
    private TextView albumText;
    private TextView artistText;
    private TextView commentText;
    private TextView downloadText;
    private TextView shareText;
    private TextView addToText;
    private TextView roamText;
    private TextView timerText;
    private TextView effectText;
    private TextView dlnaText;
    private TextView ringtoneText;
    private TextView titleText;
    private TextView sendText;
    /**
     * Cached from Utils.isInternational() by setOnlineMusicMenus; false until that call, which
     * makes setSendFile do nothing and sends ringtone clicks to openCaiRing.
     */
    private boolean isInternational;
    /**
     * Every click on album, artist, add-to, timer, effect, DLNA or ringtone records an event under
     * the page name MoreMenu.
     */
    private UxipPageLogger logger;
    /**
     * True only for a non-international build with an online song selected; gates the extra hiding
     * in updateMenuVisibility.
     */
    private boolean showOnlineMenus = false;

    public MoreMenuView(View rootView) {
        this.rootView = rootView;
        albumText = (TextView) ViewUtils.findView(rootView, R.id.album_textview);
        artistText = (TextView) ViewUtils.findView(rootView, R.id.artist_textview);
        commentText = (TextView) ViewUtils.findView(rootView, R.id.comment_textview);
        downloadText = (TextView) ViewUtils.findView(rootView, R.id.download_textview);
        shareText = (TextView) ViewUtils.findView(rootView, R.id.share_textview);
        addToText = (TextView) ViewUtils.findView(rootView, R.id.addto_textview);
        roamText = (TextView) ViewUtils.findView(rootView, R.id.roam_textview);
        timerText = (TextView) ViewUtils.findView(rootView, R.id.timer_textview);
        effectText = (TextView) ViewUtils.findView(rootView, R.id.effect_textview);
        dlnaText = (TextView) ViewUtils.findView(rootView, R.id.dlna_textview);
        ringtoneText = (TextView) ViewUtils.findView(rootView, R.id.ringtong_textview);
        titleText = (TextView) ViewUtils.findView(rootView, R.id.more_title);
        sendText = (TextView) ViewUtils.findView(rootView, R.id.send_textview);

        albumText.setOnClickListener(this);
        artistText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        addToText.setOnClickListener(this);
        roamText.setOnClickListener(this);
        timerText.setOnClickListener(this);
        effectText.setOnClickListener(this);
        dlnaText.setOnClickListener(this);
        ringtoneText.setOnClickListener(this);
        sendText.setOnClickListener(this);

        logger = new UxipPageLogger("MoreMenu");
    }

    @Override
    public void attachPresenter(MenuPresenter presenter) {
        this.presenter = presenter;
        this.presenter.updateView(this);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void setSongTitle(String title) {
        // When Utils.isEmpty reports the title empty, the generic more-menu title string is shown
        // instead.
        if (Utils.isEmpty(title)) {
            title = MusicTools.getString(R.string.more_title);
        }

        titleText.setText(title);
    }

    @Override
    public void setDownloadAndShareState(boolean onlineSongSelected, boolean downloaded) {
        // Comment, share and roam are dimmed and disabled together for local songs; the download
        // entry only swaps its top icon between the downloaded and not-downloaded drawables.
        ViewUtils.setEnabledWithAlpha(commentText, onlineSongSelected);
        ViewUtils.setEnabledWithAlpha(shareText, onlineSongSelected);
        ViewUtils.setEnabledWithAlpha(roamText, onlineSongSelected);
        int icon = downloaded ? R.drawable.playbar_ic_downed : R.drawable.playbar_ic_down;
        downloadText.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
    }

    @Override
    public void setOnlineMusicMenus(boolean onlineSongSelected) {
        isInternational = Utils.isInternational();
        // Example: an international build with an online song gives false, so updateMenuVisibility
        // leaves download and share as they are set below.
        showOnlineMenus = !isInternational && onlineSongSelected;
        if (isInternational) {
            ringtoneText.setText(R.string.set_ringbell);
        }
        albumText.setVisibility(isInternational ? View.GONE : View.VISIBLE);
        artistText.setVisibility(isInternational ? View.GONE : View.VISIBLE);
        // The ringtone entry appears only in an international build when the current user is the
        // system user; a later setCaiRing call can override this visibility.
        int visible = isInternational && MusicReflectUtils.isSystemUser() ? View.VISIBLE : View.GONE;
        ringtoneText.setVisibility(visible);

        sendText.setVisibility(isInternational ? View.VISIBLE : View.GONE);
        // These four follow the song source alone, whatever the region.
        commentText.setVisibility(onlineSongSelected ? View.VISIBLE : View.GONE);
        downloadText.setVisibility(onlineSongSelected ? View.VISIBLE : View.GONE);
        shareText.setVisibility(onlineSongSelected ? View.VISIBLE : View.GONE);
        roamText.setVisibility(onlineSongSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAlbumMenu(boolean enabled){
        ViewUtils.setEnabledWithAlpha(albumText, enabled);
    }

    @Override
    public void setArtistMenu(boolean enabled) {
        ViewUtils.setEnabledWithAlpha(artistText, enabled);
    }

    @Override
    public void setCommentMenu(int state) {

    }

    @Override
    public void setQualityMenu(int state) {

    }

    @Override
    public void setRoamMenu(boolean enabled) {
        // Only the label changes, between the finish-roaming and roaming-title strings; the
        // enabled state comes from setDownloadAndShareState.
        roamText.setText(enabled ? R.string.roaming_finish : R.string.roaming_title_text);
    }

    @Override
    public void setDlnaMenu(boolean visible) {
        dlnaText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCaiRing(boolean enabled) {
        // Shows the ringtone entry whenever enabled is true, whatever the region or user;
        // whichever of this and setOnlineMusicMenus runs last decides its visibility.
        ringtoneText.setVisibility(enabled ? View.VISIBLE : View.GONE);
        ViewUtils.setEnabledWithAlpha(ringtoneText, enabled);
    }

    @Override
    public void setSendFile(boolean enabled) {
        // No effect until setOnlineMusicMenus has set isInternational; outside international
        // builds the send entry is hidden anyway.
        if (isInternational) {
            ViewUtils.setEnabledWithAlpha(sendText, enabled);
        }
    }

    /**
     * Not part of MoreMenuUi; reads showOnlineMenus, so it must follow setOnlineMusicMenus. Add-to
     * follows canEnqueue and effect follows the device-model check.
     */
    public void updateMenuVisibility(boolean canEnqueue, boolean onlineMusic) {
        addToText.setVisibility(canEnqueue ? View.VISIBLE : View.GONE);
        effectText.setVisibility(MusicReflectUtils.isNotM1816Model() ? View.VISIBLE : View.GONE);
        // Overrides the visibility setOnlineMusicMenus gave download and share; share now follows
        // onlineMusic instead of the selected song.
        if (showOnlineMenus) {
            /**
             * 如果是线上音乐，则不显示下载底部菜单
             */
            downloadText.setVisibility(View.GONE);
            shareText.setVisibility(onlineMusic ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs first for every click, so the panel closes before the presenter action starts.
        presenter.host.collapsePanel();

        if (v == albumText) {
            logger.logEvent("album", null);
            presenter.openAlbumDetail();
        } else if (v == artistText) {
            logger.logEvent("artist", null);
            presenter.openArtistDetail();
        } else if (v == addToText) {
            logger.logEvent("addto", null);
            presenter.addToPlaylist();
        } else if (v == timerText) {
            logger.logEvent("timer", null);
            presenter.openTimer();
        } else if (v == effectText) {
            logger.logEvent("effect", null);
            presenter.openEqualizer();
        } else if (v == dlnaText) {
            logger.logEvent("dlna", null);
            presenter.showDlnaDevices();
        } else if (v ==  ringtoneText) {
            logger.logEvent("ringtong", null);
            // Calls setAsRingtone in international builds and openCaiRing otherwise, matching the
            // label chosen in setOnlineMusicMenus.
            if (isInternational) {
                presenter.setAsRingtone();
            } else {
                presenter.openCaiRing();
            }
        } else if (v == sendText) {
            presenter.sendFile();
        }
    }

    @Override
    public void detach() {

    }
}
