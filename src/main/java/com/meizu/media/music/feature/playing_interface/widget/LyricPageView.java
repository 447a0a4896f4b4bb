/*
 * Full-screen lyric page that starts hidden over the player and fades in and out. Each button
 * press is routed to a share, picture, comment, exit or offset-edit action. While attached to a
 * window it is registered on the event bus, and ID3, playback-state, progress and lyric events
 * keep the title, artist and LyricView current. On attach it also pulls the current state, because
 * events sent before registration are missed. As a MoreMenuUi it receives menu state from a
 * MenuPresenter, and only the comment count and the online flag change anything here. It also
 * tells an optional SlidingUpPanelLayout which child scrolls, depending on whether the page is
 * showing.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.feature.playback.PlaybackStateEvent;
import com.meizu.media.music.feature.playback.RangeEvent;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.feature.playing_interface.presenter.MenuPresenter;
import com.meizu.media.music.feature.playing_interface.skin.MoreMenuUi;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.PreviewSharePicFragment;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.anim.AnimatorUtils;
import com.meizu.media.music.widget.lyric.LrcInfo;
import com.ruiwei.media.music.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LyricPageView extends FrameLayout implements View.OnClickListener, MoreMenuUi {
    /**
     * Mutable defaults applied in initView and restored by setNightMode(false). Changing them
     * affects only pages created later or a later night-mode switch.
     */
    @ColorInt
    public static int titleColor = 0xff000000;
    @ColorInt
    public static int normalColor = 0x73000000;
    @ColorInt
    public static int highlightColor = 0xffd33d2a;

    @ColorInt
    public static int backFilterColor = 0xffffffff;

    private MenuPresenter presenter;
    private TextView titleView;
    private TextView artistView;
    private LyricView lyricView;
    private ImageView exitIcon;
    private View commentContainer;
    private ImageView commentIcon;
    private TextView commentText;
    private ImageView searchLyricIcon;

    /**
     * Package-visible so LyricPageView$1 can show or hide this selection bar when the lyric list
     * enters or leaves action mode.
     */
    View choiceMode;
    private TextView shareLyric;
    private TextView createLyricPic;
    private SlidingUpPanelLayout parentPanel;
    private OnVisibleListener visibleListener;
    private EditLyricWindow editLyricWindow;

    public LyricPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LyricPageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnVisibleListener(OnVisibleListener listener){
        this.visibleListener = listener;
    }

    @Override
    public void attachPresenter(MenuPresenter presenter) {
        this.presenter = presenter;
        presenter.updateView(this);
    }

    private void initView(Context context) {
        // The page is GONE until showLyric. Being clickable makes it consume touches so they don't
        // fall through to the player views beneath it.
        setVisibility(GONE);
        setClickable(true);
        // When the app overrides the system density and an Activity is available, the layout is
        // inflated with a density-adjusted context. Otherwise the given context is used as is.
        Context newContext = MusicTools.isSystemDefaultDensity() || !(context instanceof Activity)
                ? null : com.meizu.flyme.display.DensityContextHelper.createContext((Activity) context, true, true);
        LayoutInflater.from(newContext == null ? context : newContext)
                .inflate(R.layout.newplaying_lyric_page_layout, this);
        titleView = (TextView) ViewUtils.findView(this, R.id.lyric_title);
        artistView = (TextView) ViewUtils.findView(this, R.id.lyric_artist);
        lyricView = (LyricView) ViewUtils.findView(this, R.id.lyric_view);
        exitIcon = (ImageView) ViewUtils.findView(this, R.id.exit_icon);
        commentContainer = ViewUtils.findView(this, R.id.comment_container);
        commentIcon = (ImageView) ViewUtils.findView(this, R.id.comment_icon);
        commentText = (TextView) ViewUtils.findView(this, R.id.comment_text);
        searchLyricIcon = (ImageView) ViewUtils.findView(this, R.id.search_lyric_icon);

        choiceMode = ViewUtils.findView(this, R.id.choice_mode);
        shareLyric = (TextView) ViewUtils.findView(this, R.id.share_lyric);
        createLyricPic = (TextView) ViewUtils.findView(this, R.id.create_lyric_pic);

        // Extra top padding for the lyric content where the device needs it
        if(com.meizu.common.util.DisplayHelper.needsTopPadding()) {
            View view = ViewUtils.findView(this, R.id.lyric_content);
            // 23 + 10 dp of top space, applied only when DisplayHelper asks for it.
            view.setPadding(0, MusicTools.dipToPx(23 + 10), 0, 0);
        }

        adjustIconMargin(exitIcon);
        exitIcon.setOnClickListener(this);
        commentContainer.setOnClickListener(this);
        searchLyricIcon.setOnClickListener(this);
        shareLyric.setOnClickListener(this);
        createLyricPic.setOnClickListener(this);

        // Seeks, taps and action-mode changes from the lyric list go to LyricPageView$1, which
        // calls back into this view.
        lyricView.setUserActionListener(new LyricPageView$1(this));

        // These setters touch views found above, so they must run after inflation.
        setTitleColor(titleColor);
        setNormalColor(normalColor);
        setHighlightColor(highlightColor);
        setBackFilterColor(backFilterColor);

        // Offset edits are applied to the lyric list live as the window reports them.
        editLyricWindow = new EditLyricWindow(context, new EditLyricWindow.LyricOffsetListener() {
            @Override
            public void onOffsetChanged(int offset) {
                lyricView.setOffset(offset);
            }
        });
    }

    /**
     * Under a non-default density, the exit icon's start and top margins (20 and 23) are converted
     * with systemDefaultDipToPx instead of the app's density. Nothing changes at system density or
     * for a null icon.
     */
    private void adjustIconMargin(ImageView icon) {
        if(MusicTools.isSystemDefaultDensity() || icon == null) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        params.setMarginStart(MusicTools.systemDefaultDipToPx(20));
        params.setMargins(params.getMarginStart(), MusicTools.systemDefaultDipToPx(23), 0, 0);
        icon.setLayoutParams(params);
    }

    /**
     * 设置标题字体颜色，包括歌曲名，分享图标等的颜色
     */
    public void setTitleColor(@ColorInt int color){
        titleView.setTextColor(color);
        shareLyric.setTextColor(color);
        createLyricPic.setTextColor(color);
        commentIcon.setColorFilter(color);
        searchLyricIcon.setColorFilter(color);
    }

    /**
     * 设置非当前歌词字体及艺人颜色
     */
    public void setNormalColor(@ColorInt int color){
        artistView.setTextColor(color);
        lyricView.setNormalColor(color);
    }

    /**
     * 设置当前歌词字体颜色
     */
    public void setHighlightColor(@ColorInt int color){
        lyricView.setHighlightColor(color);
    }

    /**
     * 设置背景颜色
     */
    public void setBackFilterColor(@ColorInt int color){
        setBackgroundColor(color);
    }

    /**
     * 设置夜间模式
     */
    public void setNightMode(boolean isNightMode){
        // Night mode uses fixed colours, and day mode restores the static defaults. The highlight
        // colour stays as it is in both modes.
        setTitleColor(isNightMode? Color.WHITE : titleColor);
        setNormalColor(isNightMode? 0x66ffffff : normalColor);
        setBackFilterColor(isNightMode? 0xff14141d : backFilterColor);
    }

    @Override
    public void onClick(View v) {
        if (v == exitIcon) {
            // While lines are selected, the first tap on exit only leaves selection mode. A second
            // tap hides the page, but only once a presenter is attached.
            if (lyricView.exitActionMode()) {
                return;
            }
            if (presenter != null) {
                hideLyric(true);
            }
        } else if (v == commentContainer) {
            if (presenter != null) {
                presenter.checkSongState();
            }
        }else if(v == searchLyricIcon){
            showEditWindow(v);
        } else if (v == shareLyric) {
            // Joins the selected lines, skipping empty ones, with a newline after each: ["a", "",
            // "b"] becomes "a\nb\n".
            List<String> list = lyricView.getSelectedLrc();
            StringBuilder sb = new StringBuilder();
            for (String line : list) {
                if (Utils.isEmpty(line)) {
                    continue;
                }
                sb.append(line).append("\n");
            }
            OperationUtils.shareLyric(getContext(), sb.toString());
        } else if (v == createLyricPic) {
            // The selection is passed as an ArrayList because Bundle.putStringArrayList takes that
            // type.
            ArrayList<String> list = (ArrayList<String>) lyricView.getSelectedLrc();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("lrc_content", list);
            FragmentContainerActivity.launchFragment(getContext(), PreviewSharePicFragment.class, bundle);
        }
    }

    /**
     * The panel's scrollable view is set to the lyric list while this page is visible and cleared
     * while it is hidden. This lets the panel tell a list scroll from a panel drag.
     */
    public void setParentPanelView(SlidingUpPanelLayout layout) {
        parentPanel = layout;
        if (layout != null) {
            if (getVisibility() == View.VISIBLE) {
                layout.setScrollableView(lyricView.getLyricList());
            } else {
                layout.setScrollableView(null);
            }
        }
    }

    public void showLyric() {
        // Clearing the listener first stops a pending hide animation's end callback from setting
        // the page GONE again after this fade-in.
        setAlpha(0);
        setVisibility(VISIBLE);
        animate().setListener(null).alpha(1);
        if (parentPanel != null) {
            parentPanel.setScrollableView(lyricView.getLyricList());
        }
    }

    /**
     * Returns true only if the page was visible and a hide began, and false if it was already
     * hidden.
     */
    public boolean hideLyric(boolean anim) {
        if (getVisibility() == VISIBLE) {
            if (anim) {
                // With animation, GONE is deferred until the fade ends, and the listener then
                // removes itself. The panel's scrollable view below is cleared at once either way.
                animate().setListener(new AnimatorUtils.EmptyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                        animate().setListener(null);
                    }
                }).alpha(0);
            } else {
                setVisibility(GONE);
            }
            if (parentPanel != null) {
                parentPanel.setScrollableView(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setAlbumMenu(boolean isEable) {
    }

    @Override
    public void setArtistMenu(boolean isEable) {
    }

    @Override
    public void setCaiRing(boolean isEnable) {
    }

    @Override
    public void setCommentMenu(int number) {
        // A count of 0 hides the badge, and values from 1 to 9 are padded with spaces, so 7 shows
        // as " 7 ". Counts from 10 to 99 show as they are, and anything from 100 up shows "99+".
        if (number == 0) {
            commentText.setVisibility(GONE);
        } else {
            commentText.setVisibility(VISIBLE);
            String str;
            if (number < 10) {
                str = " " + number + " ";
            } else if (number < 100) {
                str = String.valueOf(number);
            } else {
                str = "99+";
            }
            commentText.setText(str);
        }
    }

    @Override
    public void setDlnaMenu(boolean isEable) {

    }

    @Override
    public void setDownloadAndShareState(boolean isDownloadeable, boolean isShareeable) {

    }

    @Override
    public void setOnlineMusicMenus(boolean isOnline) {
        // The comment entry appears only for online music.
        commentContainer.setVisibility(isOnline ? VISIBLE : GONE);
    }

    @Override
    public void setQualityMenu(int qualityMenu) {

    }

    @Override
    public void setRoamMenu(boolean isEable) {

    }

    @Override
    public void setSendFile(boolean isEable) {

    }

    @Override
    public void setSongTitle(String title) {
        titleView.setText(title);
    }

    private void setArtist(String artist) {
        String str;
        // With no current title the artist is shown as given. Otherwise it is passed through
        // MusicTools.checkString with the unknown-artist string as the fallback.
        if(Utils.isEmpty(PlayingStateHelper.getCurrentTitle())) {
            str = artist;
        } else {
            str = MusicTools.checkString(artist, MusicTools.getString(R.string.unknown_artist));
        }
        artistView.setText(str);
    }

    private void setLyric(LrcInfo lrcInfo) {
        // A null result clears the lyrics, resets the offset to 0 and hides the offset-edit icon,
        // because there is nothing to adjust.
        if (lrcInfo != null) {
            lyricView.setLyricContent(lrcInfo.getLrcCotent());
            lyricView.setOffset(lrcInfo.getProgress());
        } else {
            lyricView.setLyricContent(null);
            lyricView.setOffset(0);
        }
        searchLyricIcon.setVisibility(lrcInfo == null ? GONE : VISIBLE);
    }

    /**
     * MAIN thread mode lets each handler touch views directly, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onId3Changed(Id3ChangedEvent event) {
        setSongTitle(event.title);
        setArtist(event.artist);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStateChanged(PlaybackStateEvent event) {
        updateTitleVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChanged(RangeEvent event) {
        // The event's max value is what the lyric list receives as its progress.
        lyricView.setProgress(event.max);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLyricMessage(LyricLoader.LyricResult result) {
        setLyric(result.lyric);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers first, then pulls the artist, the last loaded lyric, the position and the
        // marquee state, which events sent before attach could not deliver. The lyric is read from
        // LyricLoader's result, so that result must be non-null here.
        EventBusHelper.register(this);
        setArtist(PlayingStateHelper.getCurrentArtist());
        setLyric(LyricLoader.getInstance().result.lyric);
        lyricView.setProgress(PlayingStateHelper.getPlaybackPosition());
        updateTitleVisibility();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibleListener != null) {
            visibleListener.onVisible(visibility == VISIBLE);
        }

        updateTitleVisibility();
    }

    private void updateTitleVisibility() {
        // The title scrolls as a marquee only while music is playing and this page is visible.
        ViewUtils.setTextMarquee(titleView,
                PlayingStateHelper.getPlayingState().isPlaying() && (getVisibility() == VISIBLE));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here balances the register in onAttachedToWindow, so a detached page no
        // longer receives bus events.
        EventBusHelper.unregister(this);
    }

    /**
     * 显示编辑歌词窗口
     */
    public void showEditWindow(View anchor) {
        // The anchor view is not used, and the window opens on its own.
        editLyricWindow.show();
    }

    public interface OnVisibleListener{
        void onVisible(boolean visible);
    }

    @Override
    public void detach() {
        if(editLyricWindow != null) {
            // Closes the offset-edit window if it is open when the presenter detaches this UI.
            editLyricWindow.dismiss();
        }
    }
}
