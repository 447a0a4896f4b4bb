/*
 * Main music screen that finishes duplicate instances of itself and routes incoming intents to
 * playback or to detail, search and container screens. Open instances are kept as weak references
 * in a static stack whose index 0 is the newest. onCreate either forwards its intent to an
 * instance already in the same task or finishes one from another task, and onDestroy removes the
 * entry. On a fresh start the local music fragment is added in a runnable posted to the window's
 * decor view, the launch intent then goes through handleIntent, and the update check and
 * force-touch menu run in the background. handleIntent tries the view, playback-viewer and MIME
 * handlers in turn and falls back to routeIntent.
 */
package com.meizu.media.music;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.meizu.flyme.launchermenu.ForceTouchMenuManager;
import com.meizu.flyme.launchermenu.LauncherMenuItem;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.feature.jump.JumpHelper;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.LocalArtistDetailFragment;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.fragment.local.LocalMusicFragment;
import com.meizu.media.music.fragment.search.SearchFragment;
import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.meizu.media.music.util.BackgroundRunner;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.ExternalcallUtils;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.media.music.util.ToastHelper;
import com.meizu.media.music.util.UriStrUtils;
import com.meizu.media.music.util.WeakCallbackHolder;
import com.meizu.media.music.util.sync.SyncDatabaseHelper;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdateComponentTracker;
import com.meizu.update.component.MzUpdatePlatform;
import com.ruiwei.media.music.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class MusicActivity extends BaseMusicContentActivity {
    /**
     * Newest instance sits at index 0 because onCreate inserts there; weak references let a
     * destroyed activity be collected even if its entry is never removed.
     */
    private static Stack<WeakReference<MusicActivity>> instances = new Stack<>();
    /**
     * Holds no activity reference; the listener looks the current activity up again when the check
     * ends.
     */
    private UpdateCheckListener updateListener = new UpdateCheckListener();

    /**
     * Returns the newest registered activity, or null when none is registered or its reference has
     * been cleared by the collector.
     */
    public static MusicActivity getInstance() {
        if (instances != null && instances.size() > 0) {
            return instances.get(0).get();
        }
        return null;
    }

    /**
     * Static nested class, so it keeps no reference to the activity that started the update check.
     */
    static class UpdateCheckListener implements CheckListener {
        UpdateCheckListener() {
        }

        @Override
        public void onCheckEnd(int stateCode, final UpdateInfo info) {
            // The && short-circuit means info is read only when the check ended with code 0.
            if (stateCode == 0 && info.mExistsUpdate) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        // Resolved on the main thread at display time, so an activity recreated
                        // during the check still gets the dialog; if none is open, nothing is
                        // shown.
                        MusicActivity musicActivity = MusicActivity.getInstance();
                        if (musicActivity != null) {
                            MzUpdatePlatform.displayUpdateInfo(musicActivity, info);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        // 单任务栈话
        if (MusicActivity.getInstance() != null) {
            // Same task: the open instance handles this intent, and this new one closes without
            // animation; the early return keeps it out of the stack.
            if (MusicActivity.getInstance().getTaskId() == this.getTaskId()) {
                MusicActivity.getInstance().handleIntent(this.getIntent());
                finish();
                overridePendingTransition(0, 0);
                return;
            } else {
                // Different task: the older instance is finished, and this one goes on to register
                // itself in its place.
                MusicActivity.getInstance().finish();
                overridePendingTransition(0, 0);
            }
        }
        // Inserting at 0 makes getInstance return this activity from now on.
        if (instances != null) {
            instances.add(0, new WeakReference(this));
        }
        Log.d("Orrin","MusicActivity onCreate takeTime = " + (System.currentTimeMillis() - start));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Only on a fresh start; after recreation the FragmentManager restores the saved fragment,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            showLocalMusic();
        }
    }

    private void showLocalMusic() {
        // Runs after the view hierarchy is attached; by then the activity may already be destroyed
        // (for example finished right after creation), hence the check.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                if (MusicActivity.this.isDestroyed()) {
                    return;
                }
                FragmentManager fragmentManager = MusicActivity.this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.content, new LocalMusicFragment(), LocalMusicFragment.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
                // Executes the add at once, so the local music fragment is in place before
                // handleIntent launches anything over it.
                fragmentManager.executePendingTransactions();
                MusicActivity.this.handleIntent(MusicActivity.this.getIntent());
                // The update check, closeDirac, the force-touch menu item and the start
                // notifications run off the main thread, so buildForceTouchIntent is called from a
                // background thread.
                BackgroundRunner.runInBackground(new Runnable() {
                    public void run() {
                        MzUpdatePlatform.checkUpdate(AppContextHolder.context, MusicActivity.this.updateListener, MusicTools.getTimeInteval(0));
                        MusicTools.closeDirac(MusicActivity.this);
                        boolean hasFeature = MusicTools.hasForcetouchFeature(MusicActivity.this);
                        if (hasFeature) {
                            MusicActivity.this.buildForceTouchIntent();
                        }
                        MusicTools.musicStartNotifies(false);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Walks from the end so that removing an entry does not shift the indexes still to be
        // visited.
        if (instances != null && instances.size() > 0) {
            int len = instances.size();
            for (int i = len; i > 0; i--) {
                WeakReference<MusicActivity> weakReference = instances.get(i - 1);
                if (weakReference != null) {
                    if (CommonUtils.isEqual(weakReference.get(), this)) {
                        instances.remove(weakReference);
                    }
                }
            }
            // Scan paths are reset only when the last registered instance is gone.
            if (instances.size() == 0) {
                SyncDatabaseHelper.resetScanPaths();
            }
        }
        ThreadUtils.release(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MzUpdateComponentTracker.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MzUpdateComponentTracker.onStop(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls, such as the one in the posted fragment setup,
        // return this intent; it is only handled when internet permission is enabled.
        setIntent(intent);
        if (InternetPermissionHelper.isInternetPermissionEnabled()) {
            handleIntent(intent);
        }
    }

    /**
     * Hides any wait dialog, then offers the intent to each handler in order; the first that
     * returns true ends the chain, otherwise routeIntent's result is returned. A duplicate
     * instance created in the same task also calls this with its own intent.
     */
    public boolean handleIntent(Intent intent) {
        MusicDialogUtil.hideWaitDialog();
        if (handleViewIntent(intent)) {
            return true;
        }
        if (handlePlaybackViewerIntent(intent)) {
            return true;
        }
        if (handleMimeIntent(intent)) {
            return true;
        }
        return routeIntent(intent);
    }

    private boolean handleViewIntent(Intent intent) {
        if (!"android.intent.action.VIEW".equals(intent.getAction())) {
            return false;
        }
        if (intent.getData() == null) {
            return false;
        }
        boolean playedIntent = MusicPlayHelper.playFromIntent(this, intent);
        if (!playedIntent) {
            Uri uri = intent.getData();
            String uriStr = uri.toString();
            int type = UriStrUtils.parseTypeFromUrl(uriStr);
            if (type == 3) {
                if (OperationUtils.isShareUrl(uriStr) || uriStr.startsWith("meizu://")) {
                    MusicPlayHelper.playPlaylistById(UriStrUtils.parseIdFromQuery(uriStr));
                    playedIntent = true;
                }
            }
        }
        if (playedIntent) {
            UsageStats.recordEvent(null, "Other_play", null);
            refreshPlayingFragment();
        }
        return playedIntent;
    }

    private boolean handlePlaybackViewerIntent(Intent intent) {
        if (!"com.meizu.media.music.player.PLAYBACK_VIEWER".equals(intent.getAction())) {
            return false;
        }
        refreshPlayingFragment();
        // With the action cleared, a later handleIntent on the same Intent object, for example
        // through getIntent(), no longer takes this branch.
        intent.setAction(null);
        return true;
    }

    /**
     * Keyed on the MIME type: "mz/music-online" shows the no-online-music toast and returns false,
     * so handleIntent still goes on to routeIntent; "mz/music-local" returns true only when
     * routeIntent handled it.
     */
    private boolean handleMimeIntent(Intent intent) {
        String type = intent.getType();
        if (type == null) {
            return false;
        }
        if ("mz/music-online".equals(type)) {
            MusicNetworkStatusManager.getInstance().isConnected();
            try {
                Long.parseLong(MusicTools.getNfcShareData(intent));
            } catch (NumberFormatException e) {
                // the shared data is not a numeric id
            }
            ToastHelper.showToastResource(R.string.no_online_music);
        } else if ("mz/music-local".equals(type) && routeIntent(intent)) {
            return true;
        }
        return false;
    }

    /**
     * Maps force-touch URIs to a fragment, and only a data URI containing "/3dtouch/search" yields
     * one (a SearchFragment). A null intent or data, the recongizer and nomusic paths and any
     * other URI give null, which routeIntent then passes to ExternalcallUtils. A created fragment
     * is logged as a start from the 3d_press source.
     */
    public Fragment createTouchFragment(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }
        String uriStr = data.toString();
        Fragment fragment = null;
        if (uriStr.contains("/3dtouch/search")) {
            fragment = new SearchFragment();
        } else if (!uriStr.contains("/3dtouch/recongizer")) {
            if (uriStr.contains("/3dtouch/nomusic")) {
                Bundle bundle = new Bundle();
                bundle.putInt("list_type", -5);
                bundle.putString("list_id", String.valueOf(-5));
            }
        }
        if (fragment != null) {
            Map<String, String> params = new HashMap();
            params.put("_src_app_", "3d_press");
            params.put("_src_to_page", fragment.getClass().getName());
            UsageStats.recordEvent(null, "_src_start_", params);
        }
        return fragment;
    }

    /**
     * Returns false for MAIN intents and once the activity is destroyed, and true in every other
     * case. The order is: a fragment name extra opens the container, the "mz/music-local" type
     * opens search with the NFC share text as keyword, a MediaStore artist or album URI opens the
     * matching local detail screen, then force-touch fragments are tried, and anything left is
     * dispatched externally.
     */
    private boolean routeIntent(Intent intent) {
        if ("android.intent.action.MAIN".equals(intent.getAction())) {
            return false;
        }
        if (isDestroyed()) {
            return false;
        }
        WeakCallbackHolder.notifyListener();
        if (intent.hasExtra(FragmentContainerActivity.fragmentNameKey)) {
            Bundle args = intent.getExtras();
            boolean isTempJump = false;
            if (args != null) {
                // Without extras the jump counts as not temporary.
                isTempJump = args.getBoolean(JumpHelper.TEMP_JUMP_KEY, false);
            }
            FragmentContainerActivity.startContainer(this, intent, isTempJump);
            return true;
        } else if ("mz/music-local".equals(intent.getType())) {
            String nfcShareData = MusicTools.getNfcShareData(intent);
            Bundle searchArgs = new Bundle();
            searchArgs.putString("search_keyword", nfcShareData);
            FragmentContainerActivity.launchFragment(this, SearchFragment.class, searchArgs);
            return true;
        } else {
            Fragment fragment = null;
            Uri uri = intent.getData();
            long id;
            Cursor cursor;
            if (uri != null) {
                String uriStr = uri.toString();
                // Share URLs are parsed here but produce no fragment, so they fall through to the
                // force-touch lookup and external dispatch.
                if (OperationUtils.isShareUrl(uriStr)) {
                    int type = UriStrUtils.parseTypeFromUrl(uriStr);
                    id = UriStrUtils.parseIdFromQuery(uriStr);
                    Bundle args = new Bundle();
                } else if (uriStr.startsWith(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI.toString())) {
                    id = UriStrUtils.parseIdFromUrl(uriStr);
                    // The parsed long id is queried as a string; a null cursor or one with no rows
                    // leaves fragment null.
                    cursor = QueryManager.getInstance().queryArtistById(id + "");
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int artistNameColumn = cursor.getColumnIndex("artist");
                                Bundle args = new Bundle();
                                args.putLong("artist_id", id);
                                // The artist name goes under the key "artis", the same key the
                                // album branch uses.
                                args.putString("artis", cursor.getString(artistNameColumn));
                                fragment = new LocalArtistDetailFragment();
                                fragment.setArguments(args);
                            }
                        } finally {
                            // Closed in finally, so the cursor is released even if reading the row
                            // throws.
                            Utils.closeSilently(cursor);
                        }
                    }
                } else if (uriStr.startsWith(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString())) {
                    id = UriStrUtils.parseIdFromUrl(uriStr);
                    cursor = QueryManager.getInstance().queryAlbumById(id + "");
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                // Album and artist names come from the first row only.
                                int albumNameColumn = cursor.getColumnIndex("album");
                                int artistNameColumn = cursor.getColumnIndex("artist");
                                Bundle args = new Bundle();
                                args.putLong("album_id", id);
                                args.putString("album_name", cursor.getString(albumNameColumn));
                                args.putString("artis", cursor.getString(artistNameColumn));
                                fragment = new LocalAlbumDetailFragment();
                                fragment.setArguments(args);
                            }
                        } finally {
                            Utils.closeSilently(cursor);
                        }
                    }
                }
            }
            if (fragment == null) {
                fragment = createTouchFragment(intent);
            }
            // Either way this branch returns true, whether the fragment opens here or the intent
            // is dispatched externally.
            if (fragment == null) {
                ExternalcallUtils.dispatchIntent(this, intent);
                return true;
            } else if (fragment != null) {
                FragmentContainerActivity.launchFragment(this, fragment);
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Adds one launcher force-touch menu item whose intent views the flyme_3dtouch recongizer URI.
     * setPackage limits resolution to the package name that the application stores in
     * AppContextHolder at startup.
     */
    public void buildForceTouchIntent() {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        intent.setData(Uri.parse("flyme_3dtouch://com.meizu.media.music/3dtouch/recongizer"));
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(AppContextHolder.packageName);
        // The app's item in the launcher's force-touch menu.
        LauncherMenuItem item = new LauncherMenuItem();
        item.setMainVarData(R.string.recognize_song, null);
        item.setCustomIcon(getResources().getDrawable(R.drawable.bq_ic_def_small_icon));
        item.setTag("recongizer");
        item.setIntent(intent);
        ArrayList<LauncherMenuItem> items = new ArrayList<>();
        items.add(item);
        ForceTouchMenuManager.getInstance(getApplicationContext()).add(items);
    }
}
