/*
 * Wraps the currently bound IPlaybackService in one shared object that itself implements the
 * interface. setService swaps the delegate; PlaybackServiceProxy calls it with the binder
 * interface on connect and with null on disconnect. Each interface method checks the delegate for
 * null and forwards to it. With no delegate, void methods return without throwing and queries
 * answer fixed defaults: 0, false, an empty array or null. The same instance is the reflective
 * target behind PlaybackServiceProxy and the place getProxy checks for a live connection.
 */
package com.meizu.media.music.player;

import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.media.music.player.playunit.IPlayUnit;

public class ServiceHolder implements IPlaybackService{
    /**
     * Created once by getInstance and never replaced.
     */
    private static ServiceHolder instance;
    /**
     * Null before connection and after disconnect; each method checks it at call time.
     */
    private IPlaybackService service;

    /**
     * The check and the creation both happen under the class lock, so concurrent first calls still
     * share one instance.
     */
    public static ServiceHolder getInstance() {
        synchronized (ServiceHolder.class) {
            if(instance == null) {
                instance = new ServiceHolder();
            }
        }
        return instance;
    }

    /**
     * Accepts null, which sends every method below to its no-op or default branch.
     */
    public void setService(IPlaybackService service){
        this.service = service;
    }

    /**
     * PlaybackServiceProxy treats null here as not bound and queues calls instead.
     */
    public IPlaybackService getService() {
        return service;
    }

    @Override
    public IBinder asBinder() {
        // With no delegate, callers get a null binder rather than an exception.
        return service != null ? service.asBinder():null;
    }

    /**
     * Like every void method here, the call is dropped when no delegate is set; nothing is stored
     * for later.
     */
    @Override
    public void setDevice(String deviceId) throws RemoteException {
        if(service != null){
            service.setDevice(deviceId);
        }
    }

    @Override
    public void setShuffle(int mode) throws RemoteException {
        if(service != null){
            service.setShuffle(mode);
        }
    }

    @Override
    public void setRepeat(int mode) throws RemoteException {
        if(service != null){
            service.setRepeat(mode);
        }
    }

    @Override
    public void setTimer(int time) throws RemoteException {
        if(service != null){
            service.setTimer(time);
        }
    }
    
    @Override
    public void seekTo(int index) throws RemoteException {
        if(service != null){
            service.seekTo(index);
        }
    }

    @Override
    public void prev() throws RemoteException {
        if(service != null){
            service.prev();
        }
    }

    @Override
    public void play(int position) throws RemoteException {
        if(service != null){
            service.play(position);
        }
    }

    @Override
    public void playAssignQulity(int quality) throws RemoteException {
        if(service != null){
            service.playAssignQulity(quality);
        }
    }

    @Override
    public void pause(boolean forceStopPlayerEngine) throws RemoteException {
        if(service != null){
            service.pause(forceStopPlayerEngine);
        }
    }

    @Override
    public void next() throws RemoteException {
        if(service != null){
            service.next();
        }
    }

    @Override
    public void setVolume(float vol) throws RemoteException {
        if(service != null){
            service.setVolume(vol);
        }
    }

    /**
     * The int 0 is widened to 0.0f for the float return.
     */
    @Override
    public float getVolume() throws RemoteException {
        if(service != null){
            return service.getVolume();
        }
        return 0;
    }

    @Override
    public void turnVolumeUp() throws RemoteException {
        if(service != null){
            service.turnVolumeUp();
        }
    }

    @Override
    public void turnVolumeDown() throws RemoteException {
        if(service != null){
            service.turnVolumeDown();
        }
    }

    /**
     * false while unbound, the same answer PlaybackServiceProxy gives for this name.
     */
    @Override
    public boolean isPlaying() throws RemoteException {
        if(service != null){
            return service.isPlaying();
        }
        return false;
    }
        
    @Override
    public boolean hasDlnaDevice() throws RemoteException {
        if(service != null){
            return service.hasDlnaDevice();
        }
        return false;
   } 
 
    /**
     * A fresh empty array, not null, so direct callers can iterate without a check; through
     * PlaybackServiceProxy an unbound call yields null instead.
     */
    @Override
    public String[] getMediaList() throws RemoteException {
        if(service != null){
            return service.getMediaList();
        }
        return new String[0];
    }

    @Override
    public void mergeMediaList(String[] list) throws RemoteException {
        if(service != null){
            service.mergeMediaList(list);
        }
    }

    /**
     * Called directly while unbound, the listener is dropped, not kept; through
     * PlaybackServiceProxy the same call is queued and replayed on connect.
     */
    @Override
    public void  addListener(PlaybackListener listener) throws RemoteException {
        if(service != null){
            service.addListener(listener);
        }
    }

    @Override
    public void  removeListener(PlaybackListener listener) throws RemoteException {
        if(service != null){
            service.removeListener(listener);
        }
    }

    @Override
    public void setId3Info( String title, String artist, String album) throws RemoteException {
        if(service != null){
        service.setId3Info( title, artist, album);
        }
    }

    @Override
    public void playByPath(String url) throws RemoteException {
        if(service != null){
            service.playByPath(url);
        }
    }

    @Override
    public void release() throws RemoteException {
        if(service != null){
            service.release();
        }
    }

    @Override
    public void removeIdsFromList(int[] positions) throws RemoteException {
        if(service != null){
            service.removeIdsFromList(positions);
        }
    }

    /**
     * 0 while unbound, matching PlaybackServiceProxy's zero default for this name.
     */
    @Override
    public int getShuffle() throws RemoteException {
        if(service != null){
            return service.getShuffle();
        }
        return 0;
    }
    
    @Override
    public int getRepeat() throws RemoteException {
        if(service != null){
            return service.getRepeat();
        }
        return 0;
    }

    /**
     * false while unbound, as in PlaybackServiceProxy's false defaults.
     */
    @Override
    public boolean isRewindOrFastForward() throws RemoteException {
        if(service != null){
            return service.isRewindOrFastForward();
        }
        return false;
    }

    @Override
    public boolean isGeneralizedPlaying() throws RemoteException {
        if(service != null){
            return service.isGeneralizedPlaying();
        }
        return false;
    }
    
    /**
     * Forwards the list and the play unit unchanged; both are dropped while unbound.
     */
    @Override
    public void setMediaList(String[] mediaList, IPlayUnit localPlayUnit) throws RemoteException{
        if(service != null){
        	service.setMediaList(mediaList, localPlayUnit);
        }
    }
    
    @Override
    public void setRoamingList(String[] mediaList, boolean play) throws RemoteException{
        if(service != null){
        	service.setRoamingList(mediaList, play);
        }    	
    }
    
    @Override
    public void setMp3List(String[] mp3List) throws RemoteException{
        if(service != null){
        	service.setMp3List(mp3List);
        }     	
    }

    @Override
    public void collectOrRemoveFavorite() throws RemoteException{
        if(service != null){
            service.collectOrRemoveFavorite();
        }      
    }

	/**
	 * null while unbound; callers must allow for a missing title.
	 */
	@Override
	public String getRoamOriginalTitle() throws RemoteException {
        if(service != null){
            return service.getRoamOriginalTitle();
        }
        return null;
	}

    /**
     * 0 while unbound, matching the proxy's zero default for getTimer.
     */
    @Override
    public int getTimer() throws RemoteException {
        if (service != null) {
            return service.getTimer();
        }
        return 0;
    }

    @Override
    public void scanDlnaService() throws RemoteException {
        if (service != null) {
            service.scanDlnaService();
        }
    }

    /**
     * null while unbound, so callers must check before using the play unit.
     */
    @Override
    public IPlayUnit getPlayUnit() throws RemoteException {
        if (service!=null){
        	return service.getPlayUnit();
        }
        return null;
    }
}
