/*
 * Lets client code bind to and drive a download service, and forms the service side that hands
 * each request to a DownloadServiceImpl. Callers call setInitParams once, then getService,
 * runWhenServiceConncted or addStateListener; while no binder is connected, their runnables wait
 * in sBindedRunnables and run once onServiceConnected stores the interface. sInstanceLock guards
 * sService and sBinding, and sWaitObject wakes threads blocked in waitForServiceConnection. On the
 * service side, onCreate builds the impl and a binder stub, and the public hooks near the end give
 * defaults for notifications, URLs and connections.
 */
package com.meizu.media.common.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.common.utils.Utils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadService extends Service {
	public static final String FILE_EXTENSION = "file_extension";
	public static final String FAIL_MESSAGE = "fail_message";
	
	/**
	 * Callbacks queued while no service is bound; onServiceConnected runs each in insertion order
	 * and then clears the list.
	 */
	private static ArrayList<Runnable> sBindedRunnables = new ArrayList<Runnable>();
	/**
	 * Guards sService and sBinding; sBindedRunnables has its own lock and is always taken inside
	 * this one by the methods here.
	 */
	private static Object sInstanceLock = new Object();
	/**
	 * Monitor for waitForServiceConnection; notified on both connect and disconnect.
	 */
	private static Object sWaitObject = new Object();
	private static IDownloadService sService;
	private static Class<?> sClazz = null;
	private static Context sContext = null;
	/**
	 * Holds the result of bindService; while true, createInstance does not try to bind again.
	 */
	private static boolean sBinding = false;

	/**
	 * Must run before getService, because getService only binds when both values are non-null.
	 */
	public static void setInitParams(Context context, Class<?> clazz)
	{
		sClazz = clazz;
		sContext = context;
	}
	
	/**
	 * Returns null until the binder has connected; onBinded is queued only in that case, so a
	 * caller that receives a non-null service should not expect the runnable to run.
	 */
	public static IDownloadService getService(Runnable onBinded)
	{
		synchronized(sInstanceLock)
		{
			if (sService == null) {
				if (sContext != null && sClazz != null) {
					createInstance(sContext, sClazz);
				}
				if (onBinded != null)
				{
					synchronized (sBindedRunnables)
					{
						sBindedRunnables.add(onBinded);
					}
				}
			}
			return sService;
		}
	}


    /**
     * Registers at once if bound; otherwise defers the registration until the connection arrives.
     */
    public static void addStateListener(final IDownloadStateListener.Stub listener)
    {
        synchronized(sInstanceLock)
        {
            if (sService != null)
            {
                try {
                    sService.addStateListener(listener);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                final Runnable runWhenbinded = new Runnable() {
                    @Override
                    public void run() {
                        // Checks sService again under the lock because a disconnect could clear it
                        // before the queued runnable runs.
                        synchronized (sInstanceLock) {
                            if (sService != null) {
                                try {
                                    sService.addStateListener(listener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                synchronized (sBindedRunnables) {
                    sBindedRunnables.add(runWhenbinded);
                }
            }
        }
    }

    public static void removeStateListener(IDownloadStateListener.Stub listener)
    {
        synchronized (sInstanceLock) {
            if (sService != null) {
                try {
                    sService.removeStateListener(listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * When already bound, runs onBinded synchronously on the caller's thread while sInstanceLock
	 * is held.
	 */
	public static void runWhenServiceConncted(Runnable onBinded)
	{
		synchronized(sInstanceLock)
		{
			if (sService != null)
			{
				onBinded.run();
			}
			else {
				synchronized (sBindedRunnables)
				{
					sBindedRunnables.add(onBinded);
				}
			}
		}
	}
	
	/**
	 * Blocks until a connect or disconnect notification, or returns at once if already bound; an
	 * interrupt silently ends the wait.
	 */
	public static void waitForServiceConnection()
	{
		boolean isServiceConnected = true;
		// The check runs while sWaitObject is held, and the connection callbacks notify under that
		// same monitor, so a notify cannot fall between the check and wait().
		synchronized(sWaitObject)
		{
			synchronized(sInstanceLock)
			{
				isServiceConnected = sService != null;
			}
			if (!isServiceConnected)
			{
				try {
					sWaitObject.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * Binds at most once while unbound and not already binding; the connection object is kept only
	 * by the bind call.
	 */
	public static void createInstance(Context context, Class<?> clazz)
	{
		synchronized(sInstanceLock)
		{
			if (sService == null && !sBinding)
			{
				sContext = context;
				ServiceConnection connection = null;
				connection = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						
						synchronized(sInstanceLock)
						{
							// Stored before notifying waiters and running queued callbacks, so
							// both see a non-null service.
							sService = IDownloadService.Stub.asInterface(service);
						}
						
						synchronized(sWaitObject)
						{
							sWaitObject.notifyAll();
						}
						
						synchronized(sBindedRunnables)
						{
							Iterator<Runnable> iter = sBindedRunnables.iterator();
							Runnable r = null;
							while(iter.hasNext())
							{
								r = iter.next();
								// Callbacks run inside the sBindedRunnables lock; a queued
								// addStateListener runnable then also takes sInstanceLock.
								r.run();
							}
							sBindedRunnables.clear();
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						
						synchronized(sInstanceLock)
						{
							// Clears the interface so getService will try to bind again; queued
							// callbacks stay queued until the next connect.
							sService = null;
						}
						
						synchronized(sWaitObject)
						{
							sWaitObject.notifyAll();
						}
					}
				};
				Intent intent = new Intent(context, clazz);
				// BIND_AUTO_CREATE starts the service if it is not running.
				sBinding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Created in onCreate and set to null in onDestroy; every delegating method below dereferences
	 * it.
	 */
	private DownloadServiceImpl mDownloadService;
	private IDownloadService.Stub mServiceStub = null;

	public long start(String url, String saveDirectory, String bundleJson)
    {
        return mDownloadService.start(url, saveDirectory, bundleJson);
    }

	public void startAll()
	{
		mDownloadService.startAll();
	}

    public void resume(long id)
    {
		mDownloadService.resume(id);
    }
	
	public void resumeAll()
	{
		mDownloadService.resumeAll();
	}

	public void pause(long id)
	{
		mDownloadService.pause(id);
	}

	public void pauseAll()
	{
		mDownloadService.pauseAll();
	}

	public void remove(long id)
	{
		mDownloadService.remove(id);
	}

	public void removeAll()
	{
		mDownloadService.removeAll();
	}

	public int getStartedTaskCount()
	{
		return mDownloadService.getStartedTaskCount();
	}

	public int getAllTaskCount()
	{
		return mDownloadService.getAllTaskCount();
	}

	public List<DownloadTaskInfo> getStartedTaskInfo()
	{
		return mDownloadService.getStartedTaskInfo();
	}

	public List<DownloadTaskInfo> getAllTaskInfo()
	{
		return mDownloadService.getAllTaskInfo();
	}

	public void setTaskLimit(int limit)
	{
		mDownloadService.setTaskLimit(limit);
	}

	public void setLowStorageThreshold(long threshold)
	{
		mDownloadService.setLowStorageThreshold(threshold);
	}

	public void enableGPRS(boolean enable)
	{
		mDownloadService.enableGPRS(enable);
	}

	public boolean isGPRSEnabled()
	{
		return mDownloadService.isGPRSEnabled();
	}

    /**
     * Holds the service only weakly, so the binder object does not by itself keep the service
     * instance reachable.
     */
    private class ServiceStub extends IDownloadService.Stub {
		
		private WeakReference<DownloadService> mService;
		
		public ServiceStub(DownloadService service)
		{
			mService = new WeakReference<DownloadService>(service);
		}

        public long start(String url, String saveDirectory, String bundleJson) throws RemoteException
        {
            return mService.get().start(url, saveDirectory, bundleJson);
        }

		public void startAll()
		{
			mService.get().startAll();
		}

		public void resume(long id)
		{
			mService.get().resume(id);
		}
		
		public void resumeAll()
		{
			mService.get().resumeAll();
		}

		public void pause(long id) throws RemoteException
		{
			mService.get().pause(id);
		}

		public void pauseAll() throws RemoteException
		{
			mService.get().pauseAll();
		}

		public void remove(long id) throws RemoteException
		{
			mService.get().remove(id);
		}

		public void removeAll() throws RemoteException
		{
			mService.get().removeAll();
		}

        /**
         * Unlike the other methods, the listener calls use the outer instance's mDownloadService
         * field directly, not the weak reference.
         */
        public void addStateListener(IDownloadStateListener listener) throws RemoteException
        {
            mDownloadService.addStateListener(listener);
        }

        public void removeStateListener(IDownloadStateListener listener) throws RemoteException
        {
            mDownloadService.removeStateListener(listener);
        }

		public int getStartedTaskCount() throws RemoteException
		{
			return mService.get().getStartedTaskCount();
		}

		public int getAllTaskCount() throws RemoteException
		{
			return mService.get().getAllTaskCount();
		}

		public List<DownloadTaskInfo> getStartedTaskInfo() throws RemoteException
		{
			return mService.get().getStartedTaskInfo();
		}

		public List<DownloadTaskInfo> getAllTaskInfo() throws RemoteException
		{
			return mService.get().getAllTaskInfo();
		}

		public void setTaskLimit(int limit) {
			mService.get().setTaskLimit(limit);
		}
		
		public void enableGPRS(boolean enable)
		{
			mService.get().enableGPRS(enable);
		}

		public boolean isGPRSEnabled()
		{
			return mService.get().isGPRSEnabled();
		}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
		// getLimitNumber is a hook that subclasses can override; the default is 4.
		mDownloadService = new DownloadServiceImpl(this, getLimitNumber());
        mServiceStub = new ServiceStub(this);
    }

    @Override
    public void onDestroy() {
        // The impl is shut down before its reference and the stub are dropped.
        mDownloadService.onDestroy();
        mDownloadService = null;
        mServiceStub = null;
        super.onDestroy();
    }


	public long getAvailableStorageSize()
	{
		return Utils.getAvailableStorageSize();
	}
	
	/**
	 * No-op hook for subclasses.
	 */
	public void onDownloadCompleted(long id, String filePath, String fileName)
	{
	}
	
	public int getLimitNumber()
	{
		return 4;
	}
	
	public boolean autoCancelNotification()
	{
		return false;
	}
	
	public Bitmap getLargeIcon()
	{
		return null;
	}
	
	public PendingIntent getPendingIntent()
	{
		return null;
	}
	
	/**
	 * By default hands the update to the task's own notification; the state and error arguments
	 * are not used here.
	 */
	public void updateDownloadNotification(DownloadTaskInfo info, int state, int error)
	{
		info.updateDownloadNotification(this);
	}
	
	public boolean showDownloadNotification()
	{
		return true;
	}

    /**
     * Default keeps the URL unchanged.
     */
    public String overrideUrl(ThreadPool.JobContext jc, String url,
            Bundle bundleExtra) {
        return url;
    }
	
	public HttpURLConnection generateConnection(String url) throws Exception
	{
		return null;
	}
}
