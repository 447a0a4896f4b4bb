/*
 * Hosts the now-playing screen inside a sliding panel. Its content area holds a mini bar and the
 * full player, and its drag area swaps between the playlist and a more-options menu. After the
 * activity is created, it builds the presenter and starts a loader that watches the global
 * night-mode setting. Each changed result rebuilds both player views and reapplies the last slide
 * offset. The host activity feeds slide offsets in through setSlideOffset, and the controller
 * methods expand or collapse this panel and the activity's parent panel.
 */
package com.meizu.media.music.feature.playing_interface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.common.util.reflect.ReflectInvoker;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.feature.account.AccountStateEvent;
import com.meizu.media.music.feature.playing_interface.adapter.PlayinglistAdapter;
import com.meizu.media.music.feature.playing_interface.animator.PlayingAnimator;
import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.feature.playing_interface.presenter.MenuPresenter;
import com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter;
import com.meizu.media.music.feature.playing_interface.skin.MainPlayingView;
import com.meizu.media.music.feature.playing_interface.skin.MiniPlayingView;
import com.meizu.media.music.feature.playing_interface.skin.MoreMenuView;
import com.meizu.media.music.feature.playing_interface.skin.PlayModeView;
import com.meizu.media.music.fragment.base.BaseFragment;
import com.meizu.media.music.loader.base.RetainingLoader;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.ruiwei.media.music.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the night-mode loader callback and as the controller handed to both presenters.
 */
public class PlayingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, PlayingController {
    /**
     * Receives the current mini and main views after each rebuild and maps slide offsets onto
     * them.
     */
    private PlayingAnimator animator = new PlayingAnimator();

    private SlidingUpPanelLayout slidingPanel;
    /**
     * The activity's own sliding panel. It is null when the host is not a
     * BaseMusicContentActivity, and then the expand and collapse-mini calls do nothing.
     */
    private SlidingUpPanelLayout parentPanel;

    /**
     * Shows one child at a time, either the playlist or the more menu, and is cleared before each
     * swap.
     */
    private FrameLayout dragContainer;
    private FrameLayout contentContainer;

    // 播放列表
    private View playlistView;
    /**
     * Created lazily on the first showPlaylist and kept for reuse.
     */
    private ListView playlistListView;

    // 更多菜单
    private MoreMenuView moreMenuView;

    // 播放界面
    private MainPlayingView mainPlayingView;
    private MiniPlayingView miniPlayingView;
    private PlayingPresenter presenter;

    /**
     * Posts on the event bus whenever expandPanel or collapseMiniPanel changes the parent panel.
     */
    private PlayingStateNotifier stateNotifier = new PlayingStateNotifier();

    /**
     * 夜间模式
     */
    private boolean nightMode;
    /**
     * Starts as null, so the first loader result, whose data is an empty string, never matches and
     * always builds the views.
     */
    private String lastData;
    /**
     * -1 means no offset has arrived yet. updateSlideOffset ignores it, and setSlideOffset treats
     * any first real value as a change.
     */
    private float lastOffset = -1;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is only a change marker; onNightModeLoaded reads the mode itself from the
        // loader.
        onNightModeLoaded(loader, (String)data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        slidingPanel = (SlidingUpPanelLayout) inflater.inflate(R.layout.newplaying_fragment_layout, container, false);
        dragContainer = ViewUtils.findView(slidingPanel, R.id.drag_container);
        contentContainer = ViewUtils.findView(slidingPanel, R.id.content_container);
        // If the reflective call fails, the exception is swallowed and the container keeps its
        // default behaviour.
        try {
            // 通过反射设置内容容器的夜间模式行为
            new ReflectInvoker(View.class,contentContainer).invoke("actInMzNightMode",new Object[]{int.class,2});
        } catch (Exception e) {
            // 异常由异常处理切面统一上报
        }
        return slidingPanel;
    }

    /**
     * Returns null for any other host, and the listeners and panel methods check for that before
     * use.
     */
    private SlidingUpPanelLayout findParentPanel() {
        if (getActivity() instanceof BaseMusicContentActivity) {
            return ((BaseMusicContentActivity) getActivity()).getSlidingPanel();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below P the flag is OR-ed into the existing visibility bits so the other flags survive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            // Android P 以下：在系统 UI 可见性上追加标志位
            View decorView = getActivity().getWindow().getDecorView();
            int option = 0x80;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
        }else {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            /**
             * 将刘海屏和挖孔屏的显示模式设置为LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
             */
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getActivity().getWindow().setAttributes(layoutParams);
        }
       
        parentPanel = findParentPanel();
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Any offset above zero means this panel is being pulled open, so the parent stops
                // taking touches and the drag stays here. Fully closed gives touch back to the
                // parent.
                if (slideOffset > 0.0f) {
                    // 面板拉出时禁止父面板响应触摸
                    if (parentPanel != null) {
                        parentPanel.setTouchEnabled(false);
                    }
                } else {
                    if (parentPanel != null) {
                        parentPanel.setTouchEnabled(true);
                    }
                }

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                // Only when the playlist is the shown child does the list jump to the playing
                // index on full expansion.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED && dragContainer.getChildCount()>0 && dragContainer.getChildAt(0) == playlistView && playlistListView != null) {
                    playlistListView.setSelection(PlayingStateHelper.getPlayingState().getPlayIndex());
                }
            }
        });

        // Both presenters get this fragment as their controller, so menu and playback actions call
        // back into the methods below.
        presenter = new PlayingPresenter(getActivity(), new MenuPresenter(getActivity(), this), this);

        // Uses loader id 0. Each result arrives through onLoadFinished, which may rebuild the
        // views.
        getLoaderManager().initLoader(0, null, this);

        // A first content tree is inflated at once so the mini bar exists before the loader
        // returns. Its night mode is read straight from the global setting, and the first loader
        // result replaces it.
        contentContainer.removeAllViews();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.newplaying_content_layout, contentContainer);
        // 初始化为小控制条的参数
        miniPlayingView = new MiniPlayingView(ViewUtils.findView(contentView, R.id.mini_container),
                Settings.Global.getInt(AppContextHolder.context.getContentResolver(), "flymelab_flyme_night_mode", 0) == 1);
    }

    /**
     * Only a different value passes. For example, 0.5 after 0.5 is dropped, while 0.5 after 0.4 is
     * stored and applied.
     */
    public void setSlideOffset(float slideOffset) {
        if (Math.abs(lastOffset - slideOffset)>0) {
            lastOffset = slideOffset;
            updateSlideOffset(slideOffset);
        }
    }

    private void updateSlideOffset(float slideOffset) {
        if (slideOffset == -1) {
            return;
        }

        animator.updateAnimation(slideOffset);

        // The cast truncates, so only an offset of 1 or more counts as fully open. At 0.99 the
        // mode is 0, so the main view is set to not playing and the lyrics are hidden.
        int mode = (int) slideOffset;
        if (mainPlayingView != null) {
            mainPlayingView.setPlaying(mode == 1);
        }

        if (mode == 0 && mainPlayingView != null) {
            mainPlayingView.lyricPageView.hideLyric(false);
        }
    }

    public void setNightModeAnimation(boolean on) {
        animator.setEnabled(on);
    }


    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // initLoader calls this only when no loader with that id exists yet.
        return new NightModeLoader(getActivity());
    }

    public void onNightModeLoaded(Loader<String> loader, String data) {
        boolean newNightMode = false;
        // Any other loader type leaves the mode false.
        if (loader instanceof NightModeLoader) {
            newNightMode = ((NightModeLoader) loader).nightMode;
        }
        // The same mode and the same data mean nothing changed, so the existing views are kept.
        if (nightMode == newNightMode && TextUtils.equals(lastData, data)) {
            return;
        }
        nightMode = newNightMode;
        lastData = data;

        // 以下皮肤切换操作
        contentContainer.removeAllViews();

        // The old mini view is removed from the presenter before its replacement is inflated and
        // added.
        presenter.removeView(miniPlayingView);

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.newplaying_content_layout, contentContainer);

        miniPlayingView = new MiniPlayingView(ViewUtils.findView(contentView, R.id.mini_container), newNightMode);
        presenter.addView(miniPlayingView);
        animator.setMiniView(miniPlayingView);

        // The main view comes from the same inflated tree. It is themed, bound to the presenter
        // and given the parent panel for its lyric page.
        mainPlayingView = ViewUtils.findView(contentView, R.id.active_skin);
        mainPlayingView.setNightMode(newNightMode);
        mainPlayingView.setData(presenter);
        mainPlayingView.lyricPageView.setParentPanelView(parentPanel);
        animator.setMainView(mainPlayingView);

        // Applies the stored offset to the fresh views so they match the panel's current position;
        // a -1 from before any slide is ignored.
        updateSlideOffset(lastOffset);
    }

    @Override
    public void showPlaylist() {
        // In play mode 0 a message dialog is shown instead of the playlist.
        if (PlayingStateHelper.getPlayingState().getPlayMode() == 0) {
            MusicDialogUtil.showMessageDialog(getActivity(), getActivity().getString(R.string.type_can_not_do));
            return;
        }

        // Built once, and the PlayModeView is registered with the presenter only on this first
        // build.
        if (playlistView == null) {
            playlistView = LayoutInflater.from(getActivity()).inflate(R.layout.newplaying_playlist_layout, null);
            playlistListView = (ListView) playlistView.findViewById(R.id.playlist_listview);
            playlistListView.setDividerHeight(0);

            PlayinglistAdapter adapter = new PlayinglistAdapter(getActivity());
            playlistListView.setAdapter(adapter);
            playlistListView.setOnItemClickListener(adapter);

            presenter.addView(new PlayModeView(playlistView));
        }

        // Clearing first detaches whichever child is shown, including an earlier playlistView, so
        // adding it again does not fail for already having a parent.
        dragContainer.removeAllViews();
        dragContainer.addView(playlistView);

        // 底部留出导航栏高度
        int navigationBarHeight = 0;
        // The padding is zero when the navigation bar is hidden; otherwise it is the height
        // returned by MusicReflectUtils.
        if(!BaseMusicContentActivity.isNavigationBarHidden(getActivity())){
            navigationBarHeight = MusicReflectUtils.getNavigationBarHeight(getActivity());
        }
        dragContainer.setPadding(0,0,0,navigationBarHeight);
        // Tells the panel which child scrolls, so list scrolling and panel dragging can be told
        // apart.
        slidingPanel.setScrollableView(playlistListView);

        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void showMoreMenu(boolean downloadable, boolean shareable) {
        // Nothing opens when there is neither a current song nor an artist.
        if (PlayingStateHelper.getPlayingState().getCurrentSong() == null && PlayingStateHelper.getPlayingState().getArtist() == null) {
            return;
        }

        // Built once and registered with the presenter's controller; later calls only refresh
        // which items are visible.
        if (moreMenuView == null) {
            View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.newplaying_moremenu_layout, null);
            moreMenuView = new MoreMenuView(menuView);
            presenter.controller.addView(moreMenuView);
        }

        dragContainer.removeAllViews();
        moreMenuView.updateMenuVisibility(downloadable, shareable);
        dragContainer.addView(moreMenuView.getRootView());

        // 底部留出导航栏高度
        int navigationBarHeight = 0;
        if(!BaseMusicContentActivity.isNavigationBarHidden(getActivity())){
            navigationBarHeight = MusicReflectUtils.getNavigationBarHeight(getActivity());
        }
        dragContainer.setPadding(0,0,0,navigationBarHeight);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        // Starts a DLNA service scan each time the menu opens. A RemoteException from the service
        // is swallowed.
        try {
            PlaybackServiceProxy.getProxy().scanDlnaService();
        } catch (RemoteException e) {
            // 异常由异常处理切面统一上报
        }
    }

    /**
     * Loads no real data. loadInBackground returns an empty string and leaves the mode in the
     * public nightMode field. A settings broadcast or an account-state event calls
     * onContentChanged to reload. The receiver and the event-bus subscription live from beforeLoad
     * until onReleaseResources.
     */
    public static class NightModeLoader extends RetainingLoader {
        private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onContentChanged();
            }
        };
        public boolean nightMode;

        @Override
        public String loadInBackground() {
            return readNightMode();
        }

        public NightModeLoader(Context context) {
            super(context);
            nightMode = false;
        }

        public String readNightMode() {
            // A value of 1 means on. The default of 0 when the setting is absent, or any other
            // value, means off.
            nightMode = Settings.Global.getInt(AppContextHolder.context.getContentResolver(), "flymelab_flyme_night_mode", 0) == 1;
            return "";
        }

        @Override
        protected void beforeLoad() {
            EventBusHelper.register(this);
            getContext().registerReceiver(nightModeReceiver, new IntentFilter("com.meizu.flymelab.nightmode.action.flymelab.SETTINGS_CHANGED"));
        }

        @Subscribe
        public void onAccountStateChange(AccountStateEvent event) {
            onContentChanged();
        }

        @Override
        protected void onReleaseResources() {
            EventBusHelper.unregister(this);
            getContext().unregisterReceiver(nightModeReceiver);
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Returns true only when it actually collapsed an expanded panel, which lets onBackPressed
     * consume the key.
     */
    @Override
    public boolean collapsePanel() {
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    // 展开抽屉
    @Override
    public void expandPanel() {
        // Without a parent panel nothing happens. Otherwise the mini bar's marquee stops before
        // the parent opens, and listeners are notified.
        if (parentPanel != null) {
            miniPlayingView.stopMarquee();
            parentPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            stateNotifier.setExpanded(true);
        }
    }

    /**
     * Restarts the marquee and collapses the parent only when the parent is expanded, and returns
     * whether it did so.
     */
    @Override
    public boolean collapseMiniPanel() {
        if (parentPanel != null && parentPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            miniPlayingView.startMarquee();
            parentPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            stateNotifier.setExpanded(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The first back press closes an open playlist or menu; only after that does the base
        // class handle it.
        if (collapsePanel()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter together with the view.
        presenter.release();
    }

    @Override
    public boolean shouldInterceptBack() {
        return false;
    }
}
