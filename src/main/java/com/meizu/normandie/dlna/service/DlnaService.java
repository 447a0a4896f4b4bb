/*
 * Runs a background service around a native UPnP/DLNA library, reached by clients through the
 * static bind helpers (createInstance, getService) and the binder stub. The stub checks that the
 * server is RUNNING and Wi-Fi is connected before it calls a native method. Native events come in
 * through postEventFromNative, which posts them onto the service handler. That handler owns the
 * start/stop state machine (STOPPED, STARTING, RUNNING, STOPPING), opens viewer activities for
 * play requests, fans device changes out to listeners, and hands parsed action results to the
 * callback stored under each action's cookie. The server is started when scan finds it unavailable
 * and is stopped from stop or onDestroy on a separate thread.
 */
package com.meizu.normandie.dlna.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.util.Log;

import com.meizu.normandie.dlna.utils.DlnaDevice;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * postEventFromNative is private and never called from Java, so it and the native methods are
 * reached only from the native library by name.
 */
@Keep
public class DlnaService extends Service {
    private static final String TAG = "DlnaService";

    private ServiceStub mServiceStub = null;
    private ServiceHandler mServiceHandler = null;
    /**
     * Maps the positive cookie returned by upnpCallAction to the client's callback. Binder threads
     * fill it in call and the handler thread drains it on ACTION_RESULT, so both sides lock on the
     * map itself.
     */
    private HashMap<Integer, IDlnaCallback> mCallbackPool = new HashMap<Integer, IDlnaCallback>();

    private static final int STOPPED = 0x00;
    private static final int STARTING = 0x01;
    private static final int RUNNING = 0x02;
    private static final int STOPPING = 0x03;
    /**
     * Static and unsynchronized: the handler thread and the stop thread write it, and binder
     * threads read it in isAvailable.
     */
    private static int serviceState;
    /**
     * Client-side proxy set in onServiceConnected; while a bind is still pending, sSvcConn is
     * non-null.
     */
    private static IDlnaService sService = null;
    private static DlnaListenerProxy mListener = null;
    private static ServiceConnection sSvcConn = null;
    private static Context sContext;


    private static final int SERVICE_START = 200;
    private static final int SERVICE_STOP = 201;
    /**
     * DEVICES_CHANGED, ACTION_RESULT and SERVICE_PLAY are never posted from Java; they arrive only
     * through postEventFromNative.
     */
    private static final int DEVICES_CHANGED = 100;
    private static final int ACTION_RESULT = 101;
    private static final int SERVICE_PLAY = 210;
    private static final int SERVICE_STOPPED = 202;

    static {
        // Runs when the class loads, so the library is present before any native method is called.
        System.loadLibrary("nmddlna_jni");
    }

    /**
     * calleeThis is the WeakReference handed to upnpStartServer, so native code holding it does
     * not keep the service alive; once the service is collected, events are dropped. For
     * ACTION_RESULT, arg1 is the error code, arg2 the cookie and objByte the result XML; for
     * SERVICE_PLAY, objByte holds the path bytes.
     */
    static private void postEventFromNative(Object calleeThis, int what, int arg1, int arg2, Object objByte){
        if (calleeThis == null) {
            return;
        }
        DlnaService hthis = ((WeakReference<DlnaService>) calleeThis).get();

        if (hthis == null) {
            return;
        }
        Handler handler = hthis.getHandler();
        if(handler != null) {
            synchronized (handler) {
                Message m = handler.obtainMessage(what, arg1, arg2, objByte);
                handler.sendMessage(m);
            }
        }
    }

    private Handler getHandler() {
        return mServiceHandler;
    }

    /**
     * Clears any queued SERVICE_START first, so repeated calls leave only the latest delayed
     * start; for example, a call with 3000 queues one start three seconds out.
     */
    private void restartServiceLater(int msec) {
        Message msg = getHandler().obtainMessage(SERVICE_START, 0, 0, null);
        getHandler().removeMessages(SERVICE_START);
        getHandler().sendMessageDelayed(msg, msec);
    }

    private native int upnpStartServer(Object callerThis, String devName);
    private native void upnpStopServer();
    private native void upnpRemoveDevice(String id);
    private native void upnpScan();

    private native String upnpPathToURL(String path);
    private native Map upnpGetFileMeta(String path);
    private native String upnpSetOnlineMusic(String stream, int length, String mime);

    private native Map upnpListService(String id);
    private native Map upnpListDevice(int type);
    private final native void upnpSetRenderer(String selectedUDN);
    private final native int upnpCallAction(String id, String action, String args, String [] csvStateVars);

    /**
     * Flattens the root's direct element children into name to text of first child, so
     * <r><A>1</A><ErrorDesc>x</ErrorDesc></r> gives {A=1, ErrorDesc=x}. A repeated name keeps the
     * last value. Null input, or XML that fails to parse, yields an empty or partial map, never
     * null.
     */
    private static Map<String, String> getActionResultDom(byte[] xmlBytes) {
        Map<String, String> result = new HashMap<String, String>();
        if(xmlBytes == null) {
            return result;
        }

        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // reject DOCTYPE declarations so no external entities are resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch(ParserConfigurationException e) {
                // parser does not support this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            ByteArrayInputStream xmlInput = new ByteArrayInputStream(xmlBytes);
            doc = db.parse(xmlInput);

            Node nodeActionResult = doc.getDocumentElement();  
            NodeList nl = nodeActionResult.getChildNodes();  
            for (int i = 0; i < nl.getLength(); i++) {  
                Node item = nl.item(i);  
                short nodeType = item.getNodeType();

                if (Element.ELEMENT_NODE == nodeType) {
                    try {
                        // An empty element has no first child, so the call throws and the inner
                        // catch skips just that element.
                        result.put(item.getNodeName(), item.getFirstChild().getNodeValue());
                    } catch(Exception e) {

                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "DOM parser xml exception:" + e);
        }
        
        return result;
    }

    /**
     * Only the Wi-Fi network is checked, so a device on mobile data alone counts as not connected.
     * Every null along the way yields false.
     */
    private boolean isWifiConnected(Context ctx) {
        if(ctx == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) {
            Log.e(TAG, "manager is null");
            return false;
        }

        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiInfo == null) {
            Log.e(TAG, "networkinfo is null");
            return false;
        }

        Log.d(TAG, "network state: " + wifiInfo.getDetailedState());
        return wifiInfo.isConnected();
    }

    private void playVideo(final String path) {
        Uri videoUri = Uri.parse(path);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. The MIME type
        // here is fixed whatever the file's real format.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(videoUri, "video/mp4");
        try {
            this.startActivity(intent);
        } catch(ActivityNotFoundException exception) {
            Log.e(TAG, "Couldn't view video " + videoUri, exception);
        }
    }

    private void playPhoto(final String path) {
        Uri photoUri = Uri.parse(path);
        // Uses a custom review action with an extra instead of ACTION_VIEW, so it depends on an
        // app that handles that action; if none does, the failure is only logged.
        Intent intent = new Intent("com.android.camera.action.REVIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(photoUri, "image/jpeg");
        intent.putExtra("Camera", "Photo");
        try {
            this.startActivity(intent);
        } catch(ActivityNotFoundException exception) {
            Log.e(TAG, "Couldn't view photo " + photoUri, exception);
        }
    }

    private void playMusic(final String path) {
        Uri musicUri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(musicUri, "audio/mp3");
        try {
            this.startActivity(intent);
        } catch(ActivityNotFoundException exception) {
            Log.e(TAG, "Couldn't play music" + musicUri, exception);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onbind, return stub");
        return mServiceStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");

        // The no-argument Handler binds to the looper of the thread running onCreate, so every
        // message below, including the native server start, runs on that thread.
        mServiceHandler = new ServiceHandler();
        mServiceStub = new ServiceStub(this);
        mListener = new DlnaListenerProxy();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        // to stop server.
        Message msg = getHandler().obtainMessage(SERVICE_STOP, 0, 0, null);
        // The stop is only queued; mListener is nulled before the handler runs it, so this stop
        // sends no device-change notifications.
        getHandler().sendMessage(msg);

        mListener.kill();
        mListener = null;

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");

        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart()");
    }

    /**
     * Holds the service weakly, because remote clients can keep the binder object alive longer
     * than the service.
     */
    private static class ServiceStub extends IDlnaService.Stub {
        WeakReference<DlnaService> mService;
        public ServiceStub(DlnaService service) {
            mService = new WeakReference<DlnaService>(service);
        }

        @Override
        public boolean isAvailable() {
            // Both conditions are needed: a RUNNING server with Wi-Fi dropped still reports
            // unavailable, and every method gated on this then returns null, empty or nothing.
            return (serviceState == RUNNING) && mService.get().isWifiConnected(sContext);
        }

        @Override
        public String getLocalFileURL(final String path) {
            if(!isAvailable()) {
                return null;
            }
            return mService.get().upnpPathToURL(path);
        }

        @Override
        public Map getFileMeta(final String id) {
            if(!isAvailable()) {
                return null;
            }
            return mService.get().upnpGetFileMeta(id);
        }

        @Override
        public Map getPlayerService(String udn) {
            if(!isAvailable()) {
                return null;
            }
            return mService.get().upnpListService(udn);
        }

        @Override
        public Map getPlayerList() {
            return null;
        }

        @Override
        public List<DlnaDevice> getRendererList() {
            // When the server is unavailable the list comes back empty, never null, so callers can
            // iterate it without a check.
            List<DlnaDevice> renderers = new ArrayList<DlnaDevice>();

            if(!isAvailable()) {
                return renderers;
            }

            // device type 2: renderers
            Map devices = mService.get().upnpListDevice(2);
            Set<Map.Entry> entries = devices.entrySet();
            for(Map.Entry ent : entries) {
                renderers.add(new DlnaDevice(2, (String)ent.getKey(), (String)ent.getValue()));
            }
            return renderers;
        }

        /**
         * Returns -1004 for a null udn, -1005 when unavailable, the native code when it is
         * negative, and 0 otherwise. For example, a native cookie of 7 stores the callback under
         * 7, and a later ACTION_RESULT with arg2 7 delivers it. A cookie of 0 stores nothing, so
         * that callback is never called.
         */
        @Override
        public int call(String udn, String action, String args, String [] vars, IDlnaCallback callback) {
            // udn should never null.
            if(udn == null) {
                return -1004;
            }

            // no upnp server(includes no network connection).
            if(!isAvailable()) {
                return -1005; // local upnp server not running.
            }

            int errCode = mService.get().upnpCallAction(udn, action, args, vars);
            if(errCode > 0) {
                // positive result is the action cookie
                if(callback != null) {
                    synchronized (mService.get().mCallbackPool) {
                        mService.get().mCallbackPool.put(errCode, callback);
                    }
                }
            } else if(errCode == 0) {
                // upnp action return 0
                Log.w(TAG, "upnp action cookie ERROR !");
            } else {
                // errCode < 0, upnp server error. pass this error to app.
                return errCode;
            }

            return 0;
        }

        @Override
        public void addListener(IDlnaServiceListener listener) {
            // mListener is static and nulled in onDestroy, hence the check.
            if(mListener != null) {
                mListener.register(listener);
            }
        }

        @Override
        public void removeListener(IDlnaServiceListener listener) {
            if(mListener != null) {
                mListener.unregister(listener);
            }
        }

        @Override
        public void stop() {
            // Asynchronous: the server is still running when this returns, and completion is
            // signalled to listeners through onDevicesChanged.
            Handler handler = mService.get().getHandler();
            Message m = handler.obtainMessage(SERVICE_STOP, 0, 0, null);
            handler.sendMessage(m);
        }

        @Override
        public void scan() {
            DlnaService service = mService.get();
            if(service == null) {
                return;
            }

            if(!isAvailable()) {
                // request a start; the handler drops it without a wifi connection.
                Handler handler = service.getHandler();
                Message m = handler.obtainMessage(SERVICE_START, 0, 0, null);
                handler.sendMessage(m);
                return;
            }

            // A scan made while the server is not running only queues a start and does not scan,
            // so the client has to call scan again once the server is up.
            service.upnpScan();
        }

        @Override
        public void removeDevice(String udn) {
            if(!isAvailable()) {
                return;
            }

            mService.get().upnpRemoveDevice(udn);
        }
    }

    /**
     * RemoteCallbackList drops listeners whose client process has died, so no manual cleanup is
     * needed for them.
     */
    private class DlnaListenerProxy {
        private RemoteCallbackList<IDlnaServiceListener> mListeners = null;
        public DlnaListenerProxy() {
            mListeners = new RemoteCallbackList<IDlnaServiceListener>();
        }

        public void register(IDlnaServiceListener listener) {
            if(listener == null) {
                return;
            }

            mListeners.register(listener);

            try {
                // Sends an immediate change event so a new listener fetches the current device
                // list without waiting for the next change.
                listener.onDevicesChanged();
            } catch(Exception e) {
                // do nothing
            }
        }
        
        public void unregister(IDlnaServiceListener listener) {
            if(listener == null) {
                return;
            }
            mListeners.unregister(listener);
        }

        /**
         * After kill the list is null and this proxy cannot be reused; onDestroy also drops the
         * static reference.
         */
        public void kill() {
            mListeners.kill();
            mListeners = null;
        }

        public void onDevicesChanged() {
            // RemoteCallbackList allows only one broadcast at a time, and each beginBroadcast
            // needs its finishBroadcast; the lock keeps broadcasts from overlapping.
            synchronized (this) {
                int N = mListeners.beginBroadcast();
                for(int i = 0; i < N; i++) {
                    try {
                        IDlnaServiceListener listener = mListeners.getBroadcastItem(i);
                        listener.onDevicesChanged();
                    } catch(RemoteException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                mListeners.finishBroadcast();
            }
        }
    }

    private final class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case SERVICE_PLAY:
                if(msg.obj != null) {
                    // The path bytes are decoded with the default charset, and the last three
                    // characters pick the viewer, case-sensitively. For example, "a.flac" ends in
                    // "lac" and plays as music, while "a.jpeg" and "A.JPG" fall through to video.
                    String path = new String((byte[])msg.obj);
                    String postfix = path.substring(path.length() - 3, path.length());
                    if(postfix.equals("jpg") || postfix.equals("png") || postfix.equals("bmp")) {
                        playPhoto(path);
                    } else if(postfix.equals("mp3") || postfix.equals("ape") || postfix.equals("lac") || postfix.equals("wav")) {
                        playMusic(path);
                    } else {
                        playVideo(path);
                    }
                }
                break;
            case DEVICES_CHANGED:
                if(mListener != null) {
                    Log.d(TAG, "notify device changed");
                    mListener.onDevicesChanged();
                }
                break;
            case SERVICE_START:
                // A duplicate start is ignored, and a start arriving during STOPPING is dropped
                // rather than retried.
                if(serviceState == STARTING || serviceState == RUNNING) {
                    break;
                }

                if(serviceState == STOPPING) {
                    Log.d(TAG, "dlnasvc stopping, drop this start.");
                    break;
                }

                if(!isWifiConnected(sContext)) {
                    Log.d(TAG, "wifi network not connected, drop this start.");
                    break;
                }

                Log.d(TAG, "dlnasvc starting !!!");
                serviceState = STARTING;
                // Runs synchronously on the handler thread, with a fixed device name. A
                // non-negative result means success, and the weak reference becomes calleeThis for
                // later native events.
                if(upnpStartServer(new WeakReference<DlnaService>(DlnaService.this), "meizu mobile") >= 0) {
                    serviceState = RUNNING;
                    Log.d(TAG, "dlnasvc started. ");
                } else {
                    serviceState = STOPPED;
                    Log.d(TAG, "dlnasvc start fail, set state to STOPPED.");
                }
                break;
            case ACTION_RESULT:
                byte[] result = (byte[])msg.obj;
                int callErrCode = msg.arg1;
                int cookie = msg.arg2;

                Map elems = getActionResultDom(result);

                // Takes the first key containing "errordesc" in any case; HashMap order is
                // unspecified, so if several keys match, any one of them may win.
                String errDesc = "<NULL>";
                Set keys = elems.keySet();
                for(Object key : keys) {
                    if(((String)key).toLowerCase().indexOf("errordesc") >= 0) {
                        errDesc = (String) elems.get(key);
                        break;
                    }
                }

                IDlnaCallback callback;
                // Removing the entry means each cookie is delivered at most once. An unknown
                // cookie leaves the switch through the break inside the lock, which drops the
                // result.
                synchronized (mCallbackPool) {
                    callback = mCallbackPool.get(cookie);
                    if(callback == null) {
                        break;
                    }
                    mCallbackPool.remove(cookie);
                }
                try {
                    /*
                     * When the upnp server is not running there is no device,
                     * but an upnp action may still call back. Report error 0 then.
                     */
                    if(serviceState == RUNNING) {
                        callback.onResult(callErrCode, errDesc, elems);
                    } else {
                        Log.w(TAG, "[bugcheck];no upnp server no device, report errCode " + callErrCode + " as 0");
                        callback.onResult(0, errDesc, elems);
                    }
                } catch(RemoteException e) {
                }
                break;
            case SERVICE_STOP:
                // Stops are ignored unless the state is STARTING or RUNNING.
                if(serviceState == STOPPING || serviceState == STOPPED) {
                    break;
                }

                Log.d(TAG, "dlnasvc stoping !!!");
                serviceState = STOPPING;

                // The native stop runs off the handler thread so message handling is not blocked.
                // STOPPING holds off starts until this thread sets STOPPED, then SERVICE_STOPPED
                // sends listeners a second notification.
                new Thread(){
                    @Override
                    public void run() {
                        Log.d(TAG, "dlnasvc stop thread run...");
                        upnpStopServer();
                        serviceState = STOPPED;
                        Log.i(TAG, "dlnasvc stoped. ");

                        Message msg = getHandler().obtainMessage(SERVICE_STOPPED, 0, 0, null);
                        getHandler().sendMessage(msg);
                    }
                }.start();

                // 优先通知，异步的第一步。
                if(mListener != null) {
                    // State is already STOPPING here, so listeners querying now find isAvailable
                    // false and receive empty or null results.
                    mListener.onDevicesChanged();
                }
                break;
            case SERVICE_STOPPED:
                Log.d(TAG, "dlnasvc stop complete, notify app device changed.");
                if(mListener != null) {
                    mListener.onDevicesChanged();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    public static void setInitParams(Context ctx) {
        // Stores the context used later by getService for lazy binding and by isWifiConnected.
        sContext = ctx;
    }

    /**
     * Binds only while sService is null and no bind is pending. sService is set later, in onServiceConnected, so
     * getService returns null until then.
     */
    public static void createInstance(Context ctx) {
        sContext = ctx;
        if(sService == null && sSvcConn == null) {
            sSvcConn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        Log.d(TAG, "dlna service connected !");
                        sService = IDlnaService.Stub.asInterface(service);
                        // Clearing the pending connection here, with sService now set, keeps
                        // createInstance from binding again.
                        sSvcConn = null;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.d(TAG, "service disconnected !!!");
                        // With both fields null after a disconnect, the next getService call
                        // starts a new bind.
                        sService = null;
                    }
                };
            if(ctx.bindService(new Intent(ctx, DlnaService.class), sSvcConn, Context.BIND_AUTO_CREATE)) {
                Log.d(TAG, "BINDING service OK!");
            } else {
                Log.e(TAG, "BINDING service ERROR!");
                // Clearing the connection after a failed bind lets a later call retry.
                sSvcConn = null;
            }
        }
    }

    /**
     * Binding is asynchronous, so the first call normally returns null and callers must try again
     * after the connection arrives.
     */
    public static IDlnaService getService() {
        if(sService == null) {
            synchronized(DlnaService.class) {
                if(sContext != null) {
                    createInstance(sContext);
                }
            }
        }

        return sService;
    }

    public void onDlnaServiceState(int state) {
        // A positive state moves the service to the foreground, and zero or negative leaves it
        // with stopForeground(false), which keeps any notification.
        if (state > 0) {
            startForeground(0, null);
        } else {
            stopForeground(false);
        }
    }

}
