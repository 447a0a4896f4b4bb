/*
 * Tracks the device's current connection as a small integer code and pushes changes to weakly held
 * listeners. A single shared instance registers itself for connectivity broadcasts on the first
 * getInstance() call. Each broadcast re-reads the active network through updateNetworkStatus, and
 * listeners are called only when the code differs from the last one sent. The code is -1 until
 * first computed, 0 for no network, 1 for Wi-Fi or PPPoE, 2, 3 and 4 for 2G, 3G and 4G mobile
 * subtypes, and 100 for any other mobile subtype; the query methods derive their answers from it.
 */
package com.meizu.media.music.manager.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.common.util.reflect.FieldReader;
import com.common.util.reflect.ReflectClass;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MusicNetworkStatusManager extends BroadcastReceiver{
	
	/**
	 * Catch-clause descriptors built once in the static block and passed with each exception
	 * reported from the constructor and from updateNetworkStatus.
	 */
	private static JoinPoint.StaticPart constructorHandlerPart;
	private static JoinPoint.StaticPart updateHandlerPart;
	private static MusicNetworkStatusManager instance = null;
	/**
	 * Cached connection code; -1 means not yet computed, which makes getNetworkType() query the
	 * system on demand.
	 */
	private int networkType = -1;
	/**
	 * Extra info of the active mobile network; set to null for Wi-Fi, PPPoE, no network and
	 * failures.
	 */
	private String extraInfo = null;
	/**
	 * Weak references, so being registered does not by itself keep a listener alive; the list
	 * object is also the lock for adding, removing and copying.
	 */
	private List<WeakReference<NetworkStatusListener>> listeners = null;
	/**
	 * Value of ConnectivityManager.TYPE_PPPOE read by reflection; if the field cannot be read it
	 * stays -1, and the PPPoE test then only matches a network type of -1.
	 */
	private final int pppoeType;
	/**
	 * Code most recently sent to listeners; because it starts at 0, a first broadcast that finds
	 * no network notifies nobody.
	 */
	private int lastNotifiedType = 0;
	
	static {
		initJoinPoints();
	}
	
	// Join point descriptors handed to the exception-handler aspect
	private static void initJoinPoints(){
		Factory factory = new Factory("MusicNetworkStatusManager.java", MusicNetworkStatusManager.class);
		constructorHandlerPart = factory.makeSJP("exception-handler",
				factory.makeCatchClauseSig("com.meizu.media.music.manager.network.MusicNetworkStatusManager", "java.lang.Exception",
				"<missing>"), 54);
		updateHandlerPart = factory.makeSJP("exception-handler",
				factory.makeCatchClauseSig("com.meizu.media.music.manager.network.MusicNetworkStatusManager", "java.lang.Exception", "e"),
				105);
	}
	
	/**
	 * The listener list is created before registerReceiver, so it exists for any broadcast that
	 * follows; registering on the application context ties the receiver to the app's lifetime.
	 */
	private MusicNetworkStatusManager(){
		int pppoe = -1;
		try{
			FieldReader me = new ReflectClass(ConnectivityManager.class);
			pppoe = (Integer)me.read("TYPE_PPPOE");
		}catch (Exception e) {
			// A failed reflective read is reported rather than thrown, leaving pppoe at -1.
			JoinPoint joinPoint = Factory.makeJP(constructorHandlerPart, this, null, e);
			ExceptionReporter.getInstance().report(joinPoint, e);
		}
		pppoeType = pppoe;
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        listeners = new ArrayList<WeakReference<NetworkStatusListener>>();
        MusicApplication.getInstance().registerReceiver(this, filter);
	}
	
	
	/**
	 * Creating the instance under the class lock means concurrent first calls build and register
	 * only one receiver.
	 */
	public static MusicNetworkStatusManager getInstance(){
		synchronized (MusicNetworkStatusManager.class) {
			if(instance == null){
				instance = new MusicNetworkStatusManager();
			}
		}
		return instance;
	}
	
	/**
	 * When the system has no active network, getActiveNetworkInfo returns null and the call on it
	 * throws; the catch then sets the code to 0, as it does for any other failure.
	 */
	private synchronized void updateNetworkStatus(Context context){
		try{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = manager.getActiveNetworkInfo();
	        if(info.isAvailable()){
				int type = info.getType();
				// Example: a Wi-Fi network has type TYPE_WIFI and gives code 1, whatever its
				// subtype.
				if(type == ConnectivityManager.TYPE_WIFI || type == pppoeType){
					networkType = 1;
					extraInfo = null;
				}else{
					extraInfo = info.getExtraInfo();
					int subType = info.getSubtype();
					// Mobile networks are graded by subtype: NETWORK_TYPE_HSDPA maps to 3 and
					// NETWORK_TYPE_LTE to 4, while any subtype not listed maps to 100.
					switch(subType){
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:{
							networkType = 2;
							break;
						}
						case TelephonyManager.NETWORK_TYPE_UMTS:
					    case TelephonyManager.NETWORK_TYPE_EVDO_0:
					    case TelephonyManager.NETWORK_TYPE_EVDO_A:
					    case TelephonyManager.NETWORK_TYPE_HSDPA:
					    case TelephonyManager.NETWORK_TYPE_HSPA:
					    case TelephonyManager.NETWORK_TYPE_HSUPA:
					    case TelephonyManager.NETWORK_TYPE_EVDO_B:
					    case TelephonyManager.NETWORK_TYPE_EHRPD:
					    case TelephonyManager.NETWORK_TYPE_HSPAP:{
					    	networkType = 3;
							break;
					    }
					    case TelephonyManager.NETWORK_TYPE_LTE:{
					    	networkType = 4;
							break;
					    }
					    default:{
					    	networkType = 100;
					    	break;
					    }
					}
				}
			}else{
				networkType = 0;
				extraInfo = null;
			}
	    } catch (Exception e) {
			JoinPoint joinPoint = Factory.makeJP(updateHandlerPart, this, null, e);
			ExceptionReporter.getInstance().report(joinPoint, e);
			networkType = 0;
			extraInfo = null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
        	updateNetworkStatus(MusicApplication.getInstance());
        	// Only a change in the code notifies; for example, moving between two Wi-Fi networks
        	// keeps code 1 and sends nothing.
        	if(networkType != lastNotifiedType){
        		lastNotifiedType = networkType;
        		ArrayList<WeakReference<NetworkStatusListener>> temps;
        		// Listeners run on a snapshot copied under the lock, so a callback may add or
        		// remove listeners without disturbing this loop.
        		synchronized (listeners) {
        			temps = new ArrayList<WeakReference<NetworkStatusListener>>(listeners);
				}
        		for(WeakReference<NetworkStatusListener> listener:temps){
        			// Entries whose listener has been collected are skipped but stay in the list.
        			NetworkStatusListener l = listener != null ? listener.get() : null;
        			if(l != null){
        				l.onNetworkStatusChange(networkType);
        			}
        		}
        	}
        }
	}
	
	/**
	 * Null is ignored, and a listener already present by identity is not added twice.
	 */
	public void addListener(NetworkStatusListener listener){
		if(listener != null){
			synchronized (listeners) {
				boolean exists = false;
				for(WeakReference<NetworkStatusListener> wr:listeners){
					if(wr.get() == listener){
						exists = true;
						break;
					}
				}
				if(!exists){
					listeners.add(new WeakReference<NetworkStatusListener>(listener));
				}
			}
		}
	}
	
	/**
	 * Removes every live entry that CommonUtils.isEqual matches to the given listener; entries
	 * already cleared are left in place.
	 */
	public void removeListener(NetworkStatusListener listener){
		synchronized (listeners) {
			List<WeakReference<NetworkStatusListener>> temps = new ArrayList<WeakReference<NetworkStatusListener>>();
			for(WeakReference<NetworkStatusListener> wr:listeners){
				if(wr.get() != null && CommonUtils.isEqual(listener, wr.get())){
					temps.add(wr);
				}
			}
			listeners.removeAll(temps);
		}
	}
	
	public int getNetworkType(){
		if(networkType < 0){
			updateNetworkStatus(MusicApplication.getInstance());
		}
		return networkType;
	}
	
	/**
	 * With tryWIfi false, any code above 0 counts, Wi-Fi included; with true, the code must exceed
	 * 1, so Wi-Fi gives false and only codes 2, 3, 4 and 100 give true.
	 */
	public boolean isNetworkAvailable(boolean tryWIfi){
		return getNetworkType() > (tryWIfi ? 1 : 0);
	}
	
	public boolean isConnected(){
		return isNetworkAvailable(false);
	}
	
	/**
	 * getNetworkType() computes the code first, so -1 cannot reach this switch; 100 and any
	 * unlisted value give unknown.
	 */
	public String getNetworkTypeName(){
		switch(getNetworkType()){
			case 1:{
				return "wifi";
			}
			case 2:{
				return "2g";
			}
			case 3:{
				return "3g";
			}
			case 4:{
				return "4g";
			}
			case 0:{
				return "none";
			}
			case 100:
			default:{
				return "unknown";
			}
		}
	}
	
	public interface NetworkStatusListener{
		/**
		 * Called from onReceive with the new code, on the main thread that delivers the
		 * connectivity broadcast.
		 */
		public void onNetworkStatusChange(int type);
	}
}
