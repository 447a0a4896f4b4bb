/*
 * Process-wide setup. The application records itself and its package details, then starts three
 * threads in parallel: one for image loading and the leak and crash detectors, one for service and
 * database singletons, and one for a preload call gated on internet permission. Usage statistics,
 * support registration, the content watcher and activity tracking are set up on the main thread.
 * No order is enforced between the threads, so code reached from them cannot count on one
 * another's setup having finished. Memory callbacks clear the image cache, and configuration
 * changes reapply the locale.
 */
package com.meizu.media.music;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.meizu.media.common.utils.ActionBarUtils;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.feature.playing_interface.presenter.MenuPresenter;
import com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.manager.detection.CrashDetector;
import com.meizu.media.music.manager.detection.LeakDetector;
import com.meizu.media.music.manager.network.NetworkPushListener;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.support.SupportRegistrar;
import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.LocaleChangeChecker;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.NotificationChannelHelper;
import com.meizu.media.music.util.drawable.FrescoHelper;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.util.sync.ContentWatcher;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.utils.WifiStateReceiver;
import com.meizu.statsapp.v3.InitConfig;
import com.meizu.statsapp.v3.PkgType;
import com.meizu.statsapp.v3.UsageStatsProxy3;

public class MusicApplication extends MultiDexApplication {

    /**
     * Set in onCreate; until then getInstance returns null.
     */
    private static MusicApplication instance = null;

    public static MusicApplication getInstance() {
        return instance;
    }

    public static final String TAG = MusicApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before the worker threads start, so they and later activities can read the version
        // and package name.
        AppContextHolder.versionName = MusicTools.getAppVersionName(getPackageName());
        AppContextHolder.packageName = getPackageName();
        NotificationChannelHelper.createNotificationChannels(instance);
        // 内存检测、图片库等不做同步初始化了
        new Thread(new Runnable() {
            @Override
            public void run() {
                FrescoHelper.initFresco(instance);
                LeakDetector.install();
                CrashDetector.install();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initServices(MusicApplication.getInstance());
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (InternetPermissionHelper.isInternetPermissionEnabled()) {
                    MusicApplication.preload();
                }
            }
        }).start();
        // With internet permission, statistics start in online mode once, guarded by
        // UsageStats.enabled; without it they start offline with location reporting turned off.
        if (InternetPermissionHelper.isInternetPermissionEnabled()) {
            if (!UsageStats.enabled) {
                UsageStatsProxy3.init(MusicApplication.getInstance(), PkgType.APP, "YOUR_USAGE_STATS_APP_KEY");
                UsageStats.enabled = true;
            }
        } else {
            InitConfig conf = new InitConfig();
            conf.setOffline(true);
            conf.setReportLocation(false);
            UsageStatsProxy3.init(MusicApplication.getInstance(), PkgType.APP, "YOUR_USAGE_STATS_APP_KEY", conf);
        }
        SupportRegistrar.register(this);
        // Watches the media store for the app's life (never unregistered): each change syncs the
        // library database (songs whose file is gone, folders, storage playlists, now playing).
        new ContentWatcher(this).register();
        registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
    }

    public static void preload() {
    }

    /**
     * Runs on a worker thread started in onCreate, so the singletons it touches are created off
     * the main thread and may still be unfinished when the first activity starts. The Wi-Fi
     * receiver is registered on the application and never unregistered, so it lives as long as the
     * process.
     */
    private void initServices(Context applicationContext) {
        new PlayingPresenter(applicationContext, new MenuPresenter(applicationContext, null), null).initialize();
        PlaybackServiceProxy.getProxy();
        LocaleChangeChecker.applyLocaleChange();
        RequestManager.getInstance();
        QueryManager.getInstance();
        DlnaService.setInitParams(this);
        Utils.initConvertDimensionRatio(applicationContext);
        ActionBarUtils.initActionBarHeight(applicationContext);
        DebugConfig.restoreSettings();
        MusicDatabaseHelper.ensureDefaultPlaylists(instance);
        NetworkPushListener.register();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(new WifiStateReceiver(), filter);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Levels strictly between UI_HIDDEN and COMPLETE (for example TRIM_MEMORY_BACKGROUND, 40,
        // or TRIM_MEMORY_MODERATE, 60) clear only the image cache; UI_HIDDEN itself and the lower
        // running levels clear nothing.
        if (level > TRIM_MEMORY_UI_HIDDEN && level < TRIM_MEMORY_COMPLETE) {
            FrescoUtils.clearCache();
        } else if (level >= TRIM_MEMORY_COMPLETE) {
            // At COMPLETE or above, a monkey test run exits the process outright; otherwise the
            // cache is cleared as at the lower levels.
            if (ActivityManager.isUserAMonkey()) {
                Log.e(TAG, "Receive TRIM_MEMORY_COMPLETE, monkey, kill myself!");
                System.exit(0);
            } else {
                FrescoUtils.clearCache();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FrescoUtils.clearCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's locale after any configuration change, such as a system language
        // switch.
        LocaleChangeChecker.applyLocaleChange();
    }
}
