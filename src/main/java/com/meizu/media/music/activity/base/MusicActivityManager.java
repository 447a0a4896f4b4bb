/*
 * Keeps activities in a tag-keyed, insertion-ordered map of weak references behind a lazily
 * created singleton. addActivity registers an activity one second later and finishes an older
 * FragmentContainerActivity stored under the same tag. finishOldestActivity and finishActivity
 * remove entries and finish whatever is still referenced.
 */
package com.meizu.media.music.activity.base;

import android.text.TextUtils;

import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.ThreadUtils;

import flyme.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 管理音乐app的activity
 */
@Deprecated
public class MusicActivityManager {
    /**
     * Weak references let an activity be collected while its entry remains, and LinkedHashMap
     * keeps the first added tag first.
     */
    private static Map<String, WeakReference> activityMap;
    private static MusicActivityManager instance;
    private static JoinPoint.StaticPart joinPointException;

    static {
        initJoinPoints();
    }

    public MusicActivityManager() {
        // The static map is created only here, so it is null until getInstance first runs; getSize
        // reports 0 in that case.
        activityMap = new LinkedHashMap<>();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MusicAcivityManager.java", MusicActivityManager.class);
        joinPointException = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.activity.base.MusicAcivityManager", "java.lang.Exception", "<missing>"), 150);
    }

    public static MusicActivityManager getInstance() {
        if (instance == null) {
            instance = new MusicActivityManager();
        }
        return instance;
    }

    public int getSize() {
        return activityMap != null ? activityMap.size() : 0;
    }

    public void addActivity(final String tag, final AppCompatActivity activity) {
        if (TextUtils.isEmpty(tag) || activity == null) {
            return;
        }

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1000 ms later. The old entry for the tag is always removed, but only a
                // FragmentContainerActivity is cleared and finished; a collected reference yields
                // null and is simply dropped.
                WeakReference reference = activityMap.remove(tag);
                if (reference != null) {
                    AppCompatActivity oldActivity = (AppCompatActivity) reference.get();
                    if (oldActivity instanceof FragmentContainerActivity) {
                        ((FragmentContainerActivity) oldActivity).clearActivityTag();
                        oldActivity.finish();
                    }
                }

                // An activity that began finishing during the delay is not stored.
                if (!activity.isFinishing()) {
                    activityMap.put(tag, new WeakReference(activity));
                }
            }
        }, 1000L);
    }

    public void removeActivity(String tag) {
        if (!(!MusicTools.canMapData(activityMap) || TextUtils.isEmpty(tag))) {
            activityMap.remove(tag);
        }
    }

    public void finishOldestActivity() {
        if (!MusicTools.canMapData(activityMap)) return;

        Iterator<String> iterator = activityMap.keySet().iterator();
        // The first key is the oldest tag, since re-adding a tag removes it and puts it back at
        // the end; with no keys, null is passed and nothing is removed.
        String key = iterator.hasNext() ? (String) iterator.next() : null;
        finishActivity(key);
    }

    public void finishActivity(String key) {
        if (!MusicTools.canMapData(activityMap)) return;

        WeakReference reference = activityMap.remove(key);
        // An entry whose activity was collected is removed without finishing anything.
        AppCompatActivity activity = reference != null ? (AppCompatActivity) reference.get() : null;
        if (activity != null) {
            activity.finish();
        }
    }
}
