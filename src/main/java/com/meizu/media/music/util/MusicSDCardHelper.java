/*
 * Singleton that tracks storage volumes and media mount broadcasts. init builds the single
 * instance, which registers for mounted, eject and unmounted broadcasts on the application. It
 * reads the volume list through hidden StorageManager methods by reflection and seeds the mounted
 * flag from the primary volume. Each broadcast re-reads the volumes, updates the flag and passes
 * the intent to the StorageObservable observers. getInstance returns null until init has run.
 */
package com.meizu.media.music.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Observable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.meizu.media.music.MusicApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听存储卡开关
 *
 */
public class MusicSDCardHelper extends BroadcastReceiver{
    private static MusicSDCardHelper instance = null;
    private final StorageObservable observable = new StorageObservable();
    private boolean mounted = true;
    private Object[] volumeList;
    private List<VolumeInfo> volumes = null;
    private Method removableMethod;
    private Method pathMethod;
    private Method descriptionMethod;
    private Method volumeStateMethod;
    private List<StorageListener> listeners = new ArrayList<>();
    /**
     * The "file" data scheme is required because media broadcasts carry the volume path as a file
     * URI; without it none of the three actions would match.
     */
    private MusicSDCardHelper(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        MusicApplication.getInstance().registerReceiver(this, filter);

        getVolumes(MusicApplication.getInstance());
        // The initial state comes from the primary removable volume rather than from a broadcast,
        // so it is false when no such volume is found.
        this.mounted = isPrimaryMounted();
    }

    /**
     * 初始化该类
     */
    public static void init(){
        // Double-checked locking lets concurrent first callers create only one instance, while
        // later calls skip the lock.
        if(instance == null){
            synchronized (MusicSDCardHelper.class){
                if (instance == null) {
                    instance = new MusicSDCardHelper();
                }
            }
        }
    }

    /**
     * 要先初始化好之后再调用，否则可能为null
     */
    public static MusicSDCardHelper getInstance(){
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Volumes are refreshed before dispatch, so listeners that query getPrimaryVolume or
        // isPrimaryMounted see the new state.
        getVolumes(context);
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // mounted follows the latest broadcast for any volume, not only the primary one.
            mounted = true;
            dispatchMediaState(intent, true);
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            mounted = false;
            dispatchMediaState(intent, false);
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            mounted = false;
            dispatchMediaState(intent, false);
        }
    }

    public boolean isMounted(){
        return mounted;
    }

    public void dispatchMediaState(Intent intent, boolean mounted){
        observable.dispatch(intent, mounted);
    }

    public interface StorageListener {
        public void onStorageChanged(Intent intent, boolean mounted);
    }

    private static class StorageObservable extends  Observable<StorageListener> {

        public void dispatch(Intent intent, boolean mounted) {
            synchronized (mObservers) {
                // Walking from the end lets an observer remove itself during its callback without
                // causing another observer to be skipped.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onStorageChanged(intent, mounted);
                }
            }
        }
    }

    public boolean isPrimaryMounted(){
        VolumeInfo info = getPrimaryVolume();
        if(info == null){
            return false;
        }
        return info.isMounted();
    }

    /**
     * "Primary" means the first volume that is removable and whose path contains "storage". For
     * example, a non-removable /storage/emulated/0 followed by a removable /storage/ABCD-1234
     * yields the second. Returns null when the list is null or nothing matches.
     */
    public VolumeInfo getPrimaryVolume(){
        if(volumes == null){
            return null;
        }
        for (VolumeInfo vInfo : volumes) {
            if(vInfo.removable && vInfo.path.contains("storage")){
                return vInfo;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public List<VolumeInfo> getVolumes(Context context){
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            volumeList = (Object[])getVolumeList.invoke(mStorageManager);
            List<VolumeInfo> volumes = new ArrayList<>();
            if(volumeList == null){

            }else {
                for (Object object : volumeList) {
                    VolumeInfo info = new VolumeInfo();
                    // Method handles are looked up from the first volume's class and cached in
                    // fields, so this lookup runs only while any handle is still missing.
                    if(descriptionMethod == null || pathMethod == null || removableMethod == null || volumeStateMethod == null){
                        descriptionMethod = object.getClass().getDeclaredMethod("getDescription", Context.class);
                        pathMethod = object.getClass().getDeclaredMethod("getPath");
                        removableMethod = object.getClass().getDeclaredMethod("isRemovable");
                        volumeStateMethod = mStorageManager.getClass().getMethod("getVolumeState", String.class);
                    }

                    String path = (String)(pathMethod.invoke(object));

                    info.setDescription((String)(descriptionMethod.invoke(object, context)));
                    info.setPath(path);
                    info.setState((String)(volumeStateMethod.invoke(mStorageManager, path)));
                    info.setRemovable(((Boolean)(removableMethod.invoke(object))).booleanValue());

                    volumes.add(info);
                }
            }
            // Empty lists are stored as null, so callers only have to test one case.
            this.volumes = volumes.size() > 0 ? volumes : null;
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return this.volumes;
    }

    /**
     * Inner class, so each instance refers to its helper. Its fields are filled only by getVolumes
     * through the private setters.
     */
    public class VolumeInfo{
        private String description;
        private String path;
        private String state;
        private boolean removable;

        private void setDescription(String description){
            this.description = description;
        }

        public String getPath() {
            return path;
        }

        private void setPath(String path){
            this.path = path;
        }

        private void setState(String state){
            this.state = state;
        }

        /**
         * state comes from StorageManager.getVolumeState for this volume's path.
         */
        public boolean isMounted(){
            return state.equals(Environment.MEDIA_MOUNTED);
        }

        private void setRemovable(boolean removable){
            this.removable = removable;
        }

        @SuppressLint("NewApi")
        public long getAvailableBytes(){
            if(!isMounted()){
                return 0l;
            }
            StatFs stats = new StatFs(path);
            return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
        }
    }

}
