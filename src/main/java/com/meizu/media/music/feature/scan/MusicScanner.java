/*
 * Runs one scan at a time. It fetches the system config through RequestManager and syncs each
 * scanning path it lists into the database, reporting state and progress to registered listeners.
 * State moves from -1 to 1 when a scan starts, to 2 once the config is fetched, and to 3 when the
 * task finishes, after which it resets to -1 without notice. Listeners live in a synchronized set,
 * and one added mid-scan is given the current state and progress at once. Calls from the worker
 * thread notify listeners on that thread, while the final state 3 is sent on the main thread.
 */
package com.meizu.media.music.feature.scan;

import android.content.Context;
import android.os.AsyncTask;

import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.data.bean.SystemConfigBean;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.sync.SyncDatabaseHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicScanner {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    public static MusicScanner instance;
    private Set<ScanListener> listeners=new HashSet<>();
    private int state=-1;
    private int progress;
    public AsyncTask<Void,Void,Void> scanTask;
    public static MusicScanner getInstance(){
        if(instance==null){
            synchronized (MusicScanner.class){
                instance=new MusicScanner();
            }
        }
        return instance;
    }
    public void startScan(final Context context){
        if(isScanning()){
            return;
        }
        // State is set before the task starts, so a second startScan arriving in between sees a
        // scan in progress and returns.
        synchronized (this){
            state=1;
        }
        scanTask=new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void[] params) {
                setState(1);
             SystemConfigBean systemConfigBean= RequestManager.getInstance().getSystemConfig();
                // With no config the loop is skipped, but onPostExecute still runs, so listeners
                // see 1 and then 3.
                if(systemConfigBean==null){
                    return null;
                }
                List<SystemConfigBean.ScanningPaths> scanningPaths=systemConfigBean.getScanningPaths();
                systemConfigBean.setScanningPaths(scanningPaths);
                setState(2);
                int size=scanningPaths.size();
                for(int i=0;i<size;i++){
                    SystemConfigBean.ScanningPaths sp=scanningPaths.get(i);
                    SyncDatabaseHelper.syncScanningPath(context,sp);
                    // Computed before the index advances. With 4 paths the values sent are 0, 25,
                    // 50 and 75, each one after its path is synced.
                    int progress= (int) ((double) i/scanningPaths.size()* 100.0);
                    setProgress(progress);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground returns, including after the early
                // return.
                finishScan(aVoid);
            }

            protected void finishScan(Void aVoid){
                setState(3);
                // Set directly rather than through setState, so listeners hear 3 as the last state
                // and isScanning turns false.
                state=-1;
            }
        };
        scanTask.execute();
    }
    /**
     * The set ignores a listener added twice, and while idle nothing is replayed.
     */
    public synchronized void addListener(ScanListener listener){
        if(listeners==null){
            return;
        }
        listeners.add(listener);
        if(state==-1){
            return ;
        }
        listener.onStateChanged(state);
        listener.onProgressChanged(progress);
    }
    public synchronized void removeListener(ScanListener listener){
        if(listeners==null){
            return;
        }
        listeners.remove(listener);
    }
    /**
     * Synchronized with addListener and removeListener, so the set is not changed during
     * iteration.
     */
    private synchronized void setState(int state){
        this.state=state;
        if(!MusicTools.canListData(listeners)){
            return;
        }
        for(ScanListener listener:listeners){
            if(listener==null){
                return;
            }
            listener.onStateChanged(state);
        }
    }
    private synchronized void setProgress(int progress){
        this.progress=progress;
        if(!MusicTools.canListData(listeners)){
            return;
        }
        for(ScanListener listener:listeners){
            if(listener==null){
                return;
            }
            listener.onProgressChanged(progress);
        }
    }
    public boolean isScanning(){
        // 1：开始，2：扫描路径中，3：结束；-1 表示空闲
        return state==1 ||
                state==2
                ||state==3;
    }
    public interface ScanListener{
        void onStateChanged(int state);
        void onProgressChanged(int progress);
    }
}
