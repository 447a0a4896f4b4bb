/*
 * Process-wide singleton that tracks the current connection class (none, wifi, 2g, 3g) and a
 * wifi-only preference, and tells registered listeners when either changes. It receives
 * connectivity broadcasts and, when a preference name and key were given, changes to that
 * preference entry; both paths update state and then call each listener with the current type. The
 * type is read lazily: -1 means not yet read, and the getters refresh it on first use.
 * setInitParams or createInstance must run before getInstance, and only the first creation's
 * arguments are used.
 */
package com.meizu.media.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.common.util.reflect.ReflectClass;
import com.common.util.reflect.FieldReader;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusManager extends BroadcastReceiver
                                  implements SharedPreferences.OnSharedPreferenceChangeListener  {
    
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 3;
    
    public static final String NETWORK_TYPE_NAME_NONE = "none";
    public static final String NETWORK_TYPE_NAME_WIFI = "wifi";
    public static final String NETWORK_TYPE_NAME_2G = "2g";
    public static final String NETWORK_TYPE_NAME_3G = "3g";

    /**
     * Connection type that is treated as wifi; read by reflection from ConnectivityManager, with
     * 14 kept when the field cannot be read.
     */
    private static final int sTypePPPOE;
    private Context mContext;
    
    /**
     * -1 until the first update, then one of the NETWORK_TYPE_ constants.
     */
    private int mNetworkType = -1;
    /**
     * Stays true when no preference is configured, and a missing key also reads as true.
     */
    private boolean mWifiOnly = true;
    /**
     * Extra info of the active mobile connection; null for wifi, no connection or a failed read.
     */
    private String mNetworkMode = null;
    private static NetworkStatusManager sInstance;
    private List<NetworkChangeListener> mStatusListeners;
    
    private static Context sContext;
    private static String sPrefenceKey;
    private static String sPrefrence;
    private String mPrefrenceKey;
    private String mPrefrence;

    
    
    
    static {
        int sTmpPPPOE = 14;
        try {
            FieldReader wraper = new ReflectClass(ConnectivityManager.class);
            sTmpPPPOE = (Integer) wraper.getField("TYPE_PPPOE");
        } catch (Exception e) {
            //NOP
        }
        sTypePPPOE = sTmpPPPOE;
    }
    
    public interface NetworkChangeListener {
        public void onNetworkStatusChange(int networkType);
    }
    
    /**
     * Registers itself as a receiver on the given context; preference tracking and the stored
     * wifi-only value are set up only when both name and key are non-null.
     */
    private NetworkStatusManager(Context context, String prefrence, String key) {
        mContext = context;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mStatusListeners = new ArrayList<NetworkChangeListener>();
        mContext.registerReceiver(this, filter);
        if(prefrence != null && key != null){
            mPrefrence = prefrence;
            mPrefrenceKey = key;
            SharedPreferences pref = mContext.getSharedPreferences(mPrefrence,
                    Context.MODE_PRIVATE);
            pref.registerOnSharedPreferenceChangeListener(this);
            mWifiOnly = pref.getBoolean(mPrefrenceKey, true);
        }
        
    }
    
    public static void setInitParams(Context context, String prefrence, String key) {
        sContext = context;
        sPrefrence = prefrence;
        sPrefenceKey = key;
    }
    
    /**
     *  Creates the NetworkStatusManager instance if it does not exist yet.
     * @param context
     * @param prefrence the name of the SharedPreferences object
     * @param key the key of the value who save the wifi only status
     */
    public static void createInstance(Context context, String prefrence, String key) {
        if (sInstance == null) {
            sInstance = new NetworkStatusManager(context,prefrence,key);
        }
    }
    
    /**
     * Creates the instance from the values saved by setInitParams unless one already exists.
     */
    public static NetworkStatusManager getInstance() {
        
        createInstance(sContext, sPrefrence, sPrefenceKey);
        return sInstance;
    }

    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Refreshes before notifying so listeners receive the new type.
            updateNetworkType(mContext);
            notifyNetworkStatusChange();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Listeners hear only of a real flip, so writing the same value again does not notify
        // them.
        if(mPrefrenceKey != null && mPrefrenceKey.equals(key)){
            boolean temp = prefs.getBoolean(mPrefrenceKey, true);
            if(temp != mWifiOnly){
                mWifiOnly = temp;
                notifyNetworkStatusChange();
            }
        }
    }
    
    /**
     * Null and duplicate listeners are ignored; the list is guarded by its own monitor, which
     * notifyNetworkStatusChange also takes.
     */
    public void registerNetworkListener(NetworkChangeListener listener) {
        if (listener != null){
            synchronized(mStatusListeners) {
                if (!mStatusListeners.contains(listener)){
                    mStatusListeners.add(listener);
                }
            }
        }
    }
    
    public void unregisterNetworkListener(NetworkChangeListener listener) {
        synchronized(mStatusListeners) {
            mStatusListeners.remove(listener);
        }
    }
    
    public boolean isWifiOnly() {
        return mWifiOnly;
    }
    
    /**
     * Writes only when the value differs; the resulting preference callback, not this method,
     * updates mWifiOnly and notifies listeners.
     */
    public void setWifiOnly(boolean wifi){
    	SharedPreferences prefs = mContext.getSharedPreferences(mPrefrence,
                Context.MODE_PRIVATE);
        if (wifi != prefs.getBoolean(mPrefrenceKey, true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(mPrefrenceKey, wifi).commit();
        }
    	
    }
    
    /**
     * Example: wifiOnly false, mobileOrNot true and type 2G give true; with mobileOrNot false the
     * same network gives false, since only wifi then counts. With wifiOnly true, mobileOrNot is
     * ignored.
     */
    public boolean isNetworkAvailable(boolean wifiOnly, boolean mobileOrNot) {
        if (mNetworkType < 0) {
            updateNetworkType(mContext);
        }
        if (wifiOnly) {
            return (mNetworkType == NETWORK_TYPE_WIFI);
        } else {
            if (mobileOrNot && ((mNetworkType == NETWORK_TYPE_3G)
                    || (mNetworkType == NETWORK_TYPE_2G))){
                return true;
            } else {
                return (mNetworkType == NETWORK_TYPE_WIFI);
            }
        }
    }

    public boolean isNetworkAvailable(boolean mobileOrNot) {
        return isNetworkAvailable(mWifiOnly, mobileOrNot);
    }

    public int getNetworkType() {
        if (mNetworkType < 0) {
            updateNetworkType(mContext);
        }
        return mNetworkType;
    }
    
    public String getNetworkMode() {
        if (mNetworkType < 0) {
            updateNetworkType(mContext);
        }
        return mNetworkMode;
    }
    
    /**
     * Does not refresh, so before the first update the -1 value falls to the default and yields
     * "none".
     */
    public String getNetworkTypeName() {
        String networkTypeName;
        switch (mNetworkType) {
            case NETWORK_TYPE_2G:
                networkTypeName = NETWORK_TYPE_NAME_2G;
                break;
            case NETWORK_TYPE_3G:
                networkTypeName = NETWORK_TYPE_NAME_3G;
                break;
            case NETWORK_TYPE_WIFI:
                networkTypeName = NETWORK_TYPE_NAME_WIFI;
                break;
            case NETWORK_TYPE_NONE:
            default:
                networkTypeName = NETWORK_TYPE_NAME_NONE;
                break;
        }

        return networkTypeName;
    }

    /**
     * A null ConnectivityManager leaves the previous values, possibly still -1. Wifi and the type
     * in sTypePPPOE map to WIFI; other connections are classed by the telephony network type, GPRS
     * and EDGE giving 2G and anything else 3G. Any exception resets the state to NONE.
     */
    private final void updateNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo;
            if (cm != null){
                networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    mNetworkMode = null;
                    mNetworkType = NETWORK_TYPE_NONE;
                    return;
                }
            } else {
                return;
            }

            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI ||
                    networkType == sTypePPPOE) {
                mNetworkType = NETWORK_TYPE_WIFI;
                mNetworkMode = null;
                return;
            }
            mNetworkMode = networkInfo.getExtraInfo();
            
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = tm.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    mNetworkType = NETWORK_TYPE_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    mNetworkType = NETWORK_TYPE_2G;
                    break;
                default:
                    mNetworkType = NETWORK_TYPE_3G; // other mobile types count as 3g
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            mNetworkMode = null;
            mNetworkType = NETWORK_TYPE_NONE;
        }
    }
    
    /**
     * Iterates a copy taken under the lock, so a listener may register or unregister inside its
     * callback.
     */
    private void notifyNetworkStatusChange() {
        ArrayList<NetworkChangeListener> listeners;
        synchronized(mStatusListeners) {
            listeners = new ArrayList<NetworkChangeListener>(mStatusListeners);
        }
        for (NetworkChangeListener item : listeners) {
            item.onNetworkStatusChange(mNetworkType);
        }
    }
}
