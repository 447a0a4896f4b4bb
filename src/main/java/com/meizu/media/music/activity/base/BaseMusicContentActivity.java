/*
 * Hosts the app's content screens above a sliding panel that carries the player. onCreate moves
 * the window's content view into a SlidingUpPanelLayout and adds or reuses a PlayingFragment in
 * R.id.playing_content. Panel slides and state changes reach that fragment through a weakly held
 * listener. Fullscreen follows the panel, set while it is expanded, except in window mode, where
 * it stays set. Subclasses fill their content in initContent, reached through onReady only once
 * the internet permission is on or the user confirms it; declining finishes the activity.
 */
package com.meizu.media.music.activity.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.feature.jump.JumpHelper;
import com.meizu.media.music.feature.playback.ToggleEvent;
import com.meizu.media.music.feature.playing_interface.PlayingFragment;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.SettingFragment;
import com.meizu.media.music.fragment.base.BaseFragment;
import com.meizu.media.music.fragment.search.SearchFragment;
import com.meizu.media.music.fragment.search.SearchSongFragment;
import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.media.music.util.dialog.DialogHelper;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.meizu.media.musicuxip.UxipPageLogger;
import com.ruiwei.media.music.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import flyme.support.v7.app.WebViewActivity;
import flyme.support.v7.app.h;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * base class for activities which can display content fragments.
 */
public abstract class BaseMusicContentActivity extends BaseMusicActivity {

    /**
     * Built from the launch intent in onCreate; onResume calls consumeJump on every resume, and
     * back handling asks it to finishPreviousActivities.
     */
    public JumpHelper intentHelper = null;
    /**
     * Root of the window after onCreate; subclasses attach their own listeners to it.
     */
    protected SlidingUpPanelLayout slidingPanel;
    private UxipPageLogger analyticsTracker = null;

    private boolean collapsedFlag = false;

    private PlayingFragment playingFragment;

    /**
     * Whether window mode was on at creation, kept current in onConfigurationChanged; while true,
     * the fullscreen flag stays set and panel changes do not touch it.
     */
    public boolean immersiveMode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersiveMode = MusicReflectUtils.isWindowMode(this);
        if(immersiveMode){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        analyticsTracker = new UxipPageLogger("MainPage");
        //create jump helper for this intent.
        intentHelper = new JumpHelper(getIntent());
        setContentView(R.layout.music_content_layout);

        // Debug builds log leaked SQLite objects and kill the process at the first one, through
        // penaltyDeath.
        if (DebugConfig.debugMode) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

        final Window window = getWindow();
        MusicTools.setNavigationBarColor(window, MusicTools.getColor(com.meizu.media.common.R.color.white), true);

        // The extra defaults to true, so a caller must pass false to drop the top padding of
        // R.id.content.
        if(getIntent().getBooleanExtra(".BUNDLE_KEY_ACTION_BAR_PADDING_TOP", true)) {
            findViewById(R.id.content).setPadding(0, MusicTools.getWindowPaddingTop(), 0, 0);
        }
        // The decor's first child holds the content view just set. It is detached so it can become
        // child 0 of the sliding panel, because a view that still has a parent cannot be added
        // elsewhere.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        View mainContent = decor.getChildAt(0);
        decor.removeView(mainContent);

        slidingPanel = (SlidingUpPanelLayout) LayoutInflater.from(this).inflate(R.layout.newplaying_main_layout, null);
        slidingPanel.addView(mainContent, 0);
        int navigationBarHeight = MusicReflectUtils.getNavigationBarHeight(this);
        // Panel height is the mini player height plus the navigation bar height, e.g. 150 + 96 =
        // 246 px, so the collapsed panel keeps room for the bar.
        int panelHeight = getResources().getDimensionPixelOffset(R.dimen.miniplayerfragment_height) + navigationBarHeight;
        slidingPanel.setPanelHeight(panelHeight);

        decor.addView(slidingPanel);

        final FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the PlayingFragment, so it is
		// reused instead of a second one being added.
		Fragment playingContent = fragmentManager.findFragmentById(R.id.playing_content);
		if(playingContent instanceof PlayingFragment) {
		    playingFragment = (PlayingFragment) playingContent;
		} else {
		    playingFragment = new PlayingFragment();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        transaction.add(R.id.playing_content, playingFragment);
	        transaction.commitAllowingStateLoss();
	        // Runs the add at once, so the fragment is attached before the calls below use it.
	        fragmentManager.executePendingTransactions();
		}
		// Night-mode animation is turned off in window mode.
		playingFragment.setNightModeAnimation(!immersiveMode);
        //转发面板滑动事件
        slidingPanel.addPanelSlideListener(new PanelSlideForwarder(this));

        // Last step, after the panel and player exist, because onReady may run right here.
        checkPermissionsThenInit(savedInstanceState);
    }

    /**
     * Static and holding the activity weakly, so the listener kept by the panel does not hold the
     * activity strongly.
     */
    private static class PanelSlideForwarder implements PanelSlideListener {

        private WeakReference<BaseMusicContentActivity> activityRef;

        public PanelSlideForwarder(BaseMusicContentActivity activity) {
            activityRef = new WeakReference<BaseMusicContentActivity>(activity);
        }

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            activityRef.get().handlePanelSlide(panel, slideOffset);
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState,
                PanelState newState) {
            activityRef.get().handlePanelStateChanged(panel,previousState,newState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The offset goes straight to the player, which tracks the drag; the state handler pins it to
     * 0 or 1 when the panel settles.
     */
    private void handlePanelSlide(View panel, float slideOffset) {
        playingFragment.setSlideOffset(slideOffset);
    }

    private void handlePanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        // Expanded: the offset is pinned to 1 and, outside window mode, the window goes
        // fullscreen, hiding the status bar.
        if (newState == PanelState.EXPANDED) {
            playingFragment.setSlideOffset(1);
            if(!immersiveMode) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        //离开展开状态时恢复状态栏
        if(previousState == PanelState.EXPANDED) {
            // Only outside window mode, where fullscreen belongs to the expanded panel; in window
            // mode it stays set.
            if(!immersiveMode) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        if(newState == PanelState.COLLAPSED){
            // Collapsed: the offset is pinned to 0.
            playingFragment.setSlideOffset(0);
            collapsedFlag = true;
            collapsedFlag = false;
        }
        if(previousState == PanelState.COLLAPSED) {
            if(MusicReflectUtils.hasNavigationBar()){
                collapsedFlag = true;
            }
        }
    }

    public SlidingUpPanelLayout getSlidingPanel(){
        return slidingPanel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button runs the same back sequence as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.action_search) {
            analyticsTracker.logEvent("search", null);
            // International builds open SearchFragment, others SearchSongFragment; both get the
            // search fade transition.
            if(Utils.isInternational()) {
                FragmentContainerActivity.launchFragment(this, new SearchFragment());
            } else {
                FragmentContainerActivity.launchFragment(this, new SearchSongFragment());
            }
            overridePendingTransition(com.meizu.media.common.R.anim.mz_search_activity_open_enter_alpha,
                    com.meizu.media.common.R.anim.mz_search_activity_open_exit_alpha);
            return true;
        }

        if (item.getItemId() == R.id.action_setting) {
            analyticsTracker.logEvent("setting",null);
            FragmentContainerActivity.launchFragment(this, new SettingFragment());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        intentHelper.consumeJump();
    }

    /**
     * Null once destroyed or when R.id.content holds no fragment; the cast requires any fragment
     * there to be a BaseFragment.
     */
    public BaseFragment getCurrentFragment() {
    	if(isDestroyed()) {
    		return null;
    	}
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        return (BaseFragment) fragment;
    }

    @Override
    public void onBackPressed() {
        // The steps run in order, and the first that handles back ends it. An expanded player
        // collapses first. A mini-panel collapse also finishes previous activities through
        // intentHelper. Then the current fragment is asked, then intentHelper alone, and last the
        // default behaviour.
        if(playingFragment.collapsePanel()) {
            return;
        }
        if (playingFragment.collapseMiniPanel()) {
            intentHelper.finishPreviousActivities();
            return;
        }

        final BaseFragment fragment = getCurrentFragment();
        if(fragment != null && fragment.onBackPressed()) {
            return;
        }

        if (intentHelper.finishPreviousActivities()) {
            return;
        }
        super.onBackPressed();

        // Checked after super.onBackPressed(), so it sees the fragment shown once back has been
        // applied; a SearchFragment gets the search close animation.
        if (getCurrentFragment() instanceof SearchFragment) {
            overridePendingTransition(com.meizu.media.common.R.anim.mz_search_activity_close_enter_alpha,
                    com.meizu.media.common.R.anim.mz_search_activity_close_exit_alpha);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setPanelShown(boolean isShown){
        // Shorthand that also recolours the navigation bar.
        setPanelShown(isShown, true);
    }

    public void setPanelShown(boolean isShown, boolean changeNavigationBar){
        if (slidingPanel != null){
            int navigationBarHeight = MusicReflectUtils.getNavigationBarHeight(this);
            int miniPlayerHeight = getResources().getDimensionPixelOffset(R.dimen.miniplayerfragment_height) + navigationBarHeight;
            // Height 0 hides the collapsed panel; when shown, the height is the same sum used in
            // onCreate.
            slidingPanel.setPanelHeight(isShown ? miniPlayerHeight : 0);
        }

        if (changeNavigationBar){
            // White navigation bar with the panel shown, light gray without it.
            if (isShown){
                MusicTools.setNavigationBarColor(getWindow(), MusicTools.getColor(com.meizu.media.common.R.color.white), true);
            }else{
                MusicTools.setNavigationBarColor(getWindow(), MusicTools.getColor(R.color.light_gray), true);
            }
        }
    }

    public void refreshPlayingFragment(){
        // Expands the player after a 300 ms delay; the getActivity check skips this when the
        // fragment has been detached in the meantime.
        ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playingFragment != null && playingFragment.getActivity() != null) {
                        playingFragment.expandPanel();
                    }
                }
            },300);
    }

    public boolean isPanelExpanded() {
        return slidingPanel != null && slidingPanel.getPanelState() == PanelState.EXPANDED;
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow finish(); only a SearchFragment on top gets the
        // search exit animation, with no enter animation.
        super.finish();
        BaseFragment fragment = getCurrentFragment();
        if(fragment != null && fragment instanceof SearchFragment) {
            overridePendingTransition(0,com.meizu.media.common.R.anim.mz_search_activity_close_exit_alpha);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean nowIsImmersive = MusicReflectUtils.isWindowMode(this);
        // Only a change of window mode acts here. Leaving window mode with the player expanded,
        // for example, keeps fullscreen, because the expanded panel still sets it.
        if(immersiveMode != nowIsImmersive){
            if(nowIsImmersive) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                if(!isPanelExpanded()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            immersiveMode = nowIsImmersive;
            if(playingFragment != null) {
                playingFragment.setNightModeAnimation(!nowIsImmersive);
            }
        }

        // Recomputed because the navigation bar height can change with the configuration; a hidden
        // panel, at height 0, stays hidden.
        if(slidingPanel != null && slidingPanel.getPanelHeight() > 0){
            int navigationBarHeight = MusicReflectUtils.getNavigationBarHeight(this);
            int panelHeight = getResources().getDimensionPixelOffset(R.dimen.miniplayerfragment_height) + navigationBarHeight;
            slidingPanel.setPanelHeight(panelHeight);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Posted only outside window mode, matching shouldSkipWindowModeChange; the event carries
        // the new multi-window state.
        if(!MusicReflectUtils.isWindowMode(this)) {
            EventBus.getDefault().post(new ToggleEvent(isInMultiWindowMode));
        }
    }

    private void checkPermissionsThenInit(final Bundle savedInstanceState) {
        // With the permission already on, onReady runs inside onCreate. Otherwise it runs later
        // from the dialog callback, so subclasses cannot count on their content existing when
        // onCreate returns.
        if (InternetPermissionHelper.isInternetPermissionEnabled()) {
            onReady(savedInstanceState);
        } else {
            h dialog = new h(this);
            dialog.b(getString(R.string.permission_info))
                    .a(getString(com.meizu.media.common.R.string.app_name))
                    .a(new String[]{Manifest.permission.INTERNET},
                            new String[]{getString(R.string.permission_internet_sub_title)})
                    .a(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.a(BaseMusicContentActivity.this,
                                    BaseMusicContentActivity.this.getString(R.string.mz_privacy_policy),
                                    "file:////android_asset/privacy_policy.html");
                        }
                    });
            dialog.a(new h.a_2() {
                @Override
                public void a(DialogInterface dialog, boolean rememberChoice, boolean confirmed) {
                    // Confirmed: the permission is stored as enabled and
                    // MusicApplication.preload() runs before the content is built. Declined: the
                    // activity finishes without onReady.
                    if (confirmed) {
                        InternetPermissionHelper.enableInternetPermission();
                        MusicApplication.preload();
                        BaseMusicContentActivity.this.onReady(savedInstanceState);
                    } else {
                        finish();
                    }
                }
            });
            DialogHelper.show(dialog.a());
        }
    }

    /**
     * Runs once the user has accepted the permission dialog (at once when accepted before); the
     * default fills the content.
     */
    protected void onReady(Bundle savedInstanceState) {
        initContent(savedInstanceState);
    }

    /**
     * Empty by default; subclasses build their screen here.
     */
    protected void initContent(Bundle savedInstanceState) {
    }

    /**
     * True when the activity draws over a hidden navigation bar, or the device has none, so no
     * room is kept for it at the bottom.
     */
    public static boolean isNavigationBarHidden(Context context) {
        if (!MusicReflectUtils.hasNavigationBar()) {
            return true;
        }
        // With a navigation bar present, a non-Activity context yields false, as does an activity
        // whose decor lacks SYSTEM_UI_FLAG_HIDE_NAVIGATION.
        return context instanceof Activity && (((Activity) context).getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Multi-window changes are not applied to the player's layout of an activity in window mode,
     * whose window keeps its size.
     */
    public static boolean shouldSkipWindowModeChange(Context context) {
        // The instanceof test returns false for a non-Activity context before isImmersive could
        // throw.
        return context instanceof Activity && isImmersive(context);
    }

    public static boolean isImmersive(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        if (!(context instanceof Activity))
            throw new IllegalArgumentException("context must be Activity");

        // Subclasses of this class answer from the cached immersiveMode; other activities ask
        // MusicReflectUtils on each call.
        if (context instanceof BaseMusicContentActivity)
            return ((BaseMusicContentActivity) context).immersiveMode;

        return MusicReflectUtils.isWindowMode((Activity)context);
    }
}
