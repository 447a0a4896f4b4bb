/*
 * Gives callers an IPlaybackService they can use before the playback service is bound. While the
 * ServiceHolder singleton has no service, getProxy starts a bind and returns a dynamic proxy whose
 * handler is the single instance of this class. invoke forwards to the holder when a service is
 * present; otherwise it queues the call as a PlaybackServiceProxyTask and answers at once through
 * getDefaultValue. onServiceConnected stores the service and then replays the queue in order. Once
 * connected, getProxy returns the bound interface itself, while proxies handed out earlier keep
 * routing through invoke.
 */
package com.meizu.media.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaybackServiceProxy implements InvocationHandler{
    /**
     * One handler shared by every proxy, created on the first unbound getProxy call.
     */
    private static PlaybackServiceProxy instance;
    /**
     * Calls made while unbound, drained oldest first by onServiceConnected; copy-on-write lets
     * invoke add without taking the lock the drain holds.
     */
    private static List<Runnable> pendingRunnables = new CopyOnWriteArrayList<Runnable>();
    /**
     * Set only when bindService succeeds; while it is non-null getProxy never binds again,
     * including after a disconnect.
     */
    private static ServiceConnection connection;
    /**
     * Names whose null result getDefaultValue turns into Integer 0.
     */
    private static String[] zeroDefaultMethods = { "getShuffle","getRepeat","getTimer","getVolume" };
    /**
     * Names whose null result getDefaultValue turns into Boolean false.
     */
    private static String[] falseDefaultMethods = { "isPlaying","isGeneralizedPlaying","hasDlnaDevice","isRewindOrFastForward" };
    /**
     * Reflective call target: the ServiceHolder passed at construction, so calls reach whatever
     * service the holder wraps at that moment.
     */
    IPlaybackService service;
   
    static {
        // Runs at class initialization, so the join-point parts exist before any invoke reaches
        // its catch block.
        initJoinPoints();
    }

    /**
     * Body that PlaybackServiceProxyErrorHandler runs inside aroundPrintStackTrace; it prints the
     * exception caught in invoke.
     */
    static final void handleException(PlaybackServiceProxy aspectObj,Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }
    
    /**
     * Builds the static parts that describe invoke's catch clause, invoke's execution and the
     * printStackTrace call, which invoke's catch block then uses.
     */
    private static void initJoinPoints() {
        Factory factory =
                new Factory("PlaybackServiceProxy.java", PlaybackServiceProxy.class);
        exceptionHandlerJoinPoint = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackServiceProxy","java.lang.Exception","e"),
                /* lineNumber */78);
        methodExecutionJoinPoint = factory.makeESJP("method-execution", factory.makeMethodSig("1", "invoke","com.meizu.media.music.player.PlaybackServiceProxy", "java.lang.Object:java.lang.reflect.Method:[Ljava.lang.Object;","proxy:method:args","java.lang.Throwable","java.lang.Object"),
                /*line number*/73);
        printStackTraceJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "","","","void"),
                /* lineNumber */79);
    }
    
    /**
     * These fields have no initializer, so declaring them after the static block keeps the values
     * initJoinPoints stored; adding "= null" would erase them.
     */
    private static JoinPoint.StaticPart exceptionHandlerJoinPoint;
    // method-execution join point of invoke
    private static JoinPoint.EnclosingStaticPart methodExecutionJoinPoint;
    // method-call join point of printStackTrace
    private static JoinPoint.StaticPart printStackTraceJoinPoint;

    /**
     * Lazy singleton under the class lock; the argument matters only on the first call and later
     * arguments are ignored.
     */
    private static PlaybackServiceProxy getInstance(IPlaybackService service) {
        synchronized (PlaybackServiceProxy.class) {
            if(instance == null) {
                instance = new PlaybackServiceProxy(service);
            }
        }
        return instance;
    }

    /**
     * While unbound, the first call starts a bind and each call returns a proxy; once connected the bound
     * interface is returned directly.
     */
    public static synchronized IPlaybackService getProxy() {
        final ServiceHolder holder=ServiceHolder.getInstance();
        // Unbound path: a new ServiceConnection is built on every such call, but only one is ever
        // registered.
        if(holder.getService() == null) {
        	Context mContext=MusicApplication.getInstance();
            ServiceConnection conn = new ServiceConnection(){
                public void onServiceConnected(ComponentName classname, IBinder obj) {
                    // The service is stored before draining, so each replayed task, which calls
                    // through the holder, finds it connected.
                    holder.setService(IPlaybackService.PlaybackServiceStub.asInterface(obj));
                    // The list lock keeps drains from overlapping; remove(0) replays in FIFO
                    // order, so a queued setShuffle followed by play runs in that same order.
                    synchronized(pendingRunnables){
                        while(!pendingRunnables.isEmpty()){
                            Runnable r = pendingRunnables.remove(0);
                            r.run();
                        }
                    }
                }

                public void onServiceDisconnected(ComponentName classname) {
                    // Clearing the holder makes invoke queue calls again until the next
                    // connection.
                    holder.setService(null);
                }
            };
            // Short-circuit: bindService is tried only while no connection is stored; a false
            // return leaves connection null, so the next unbound call tries again.
            if(connection == null && mContext.bindService(new Intent(mContext, PlaybackService.class), conn, Context.BIND_AUTO_CREATE)) {
                connection = conn;
            }
            // The proxy implements the interfaces ServiceHolder declares directly, here
            // IPlaybackService, and sends every call to invoke.
            return (IPlaybackService)Proxy.newProxyInstance(holder.getClass().getClassLoader(),
                    holder.getClass().getInterfaces(),
                    getInstance(holder));
        } else {
            return holder.getService();
        }
    }

    private PlaybackServiceProxy(IPlaybackService service) {
        this.service = service;
    }

    /**
     * Reads the holder afresh on each call. When it is connected, the method runs on the holder;
     * when it is not, the call is queued. Either way the answer passes through getDefaultValue, so
     * an unbound isPlaying returns false and the queued call's real result is dropped.
     */
    @Override
    public Object invoke(Object o, Method method, Object[] args) throws Throwable {
        Object result = null;
        IPlaybackService currService = ServiceHolder.getInstance().getService();
        if(currService != null) {
            try {
                result = method.invoke(service, args);
            } catch(final Exception e) {
                JoinPoint handlerJoinPoint = Factory.makeJP(exceptionHandlerJoinPoint, this, null, e);
                ExceptionReporter.aspectOf().onExceptionCaught(handlerJoinPoint, e);
                JoinPoint callJoinPoint = Factory.makeJP(printStackTraceJoinPoint, this, e);
                ExceptionReporter aspect = ExceptionReporter.aspectOf();
                aspect.aroundPrintStackTrace(new PlaybackServiceProxyErrorHandler(new Object[] { this, e, callJoinPoint }).linkClosureAndJoinPoint(4112),
                        methodExecutionJoinPoint);
            }
        } else {
            pendingRunnables.add(new PlaybackServiceProxyTask(this, method, args));
        }
        return getDefaultValue(method.getName(), result);
    }

    /**
     * Non-null results pass through unchanged. A null result becomes 0 for names in
     * zeroDefaultMethods and false for names in falseDefaultMethods, and stays null for any other
     * name: an unbound getRepeat gives 0, while an unbound getMediaList gives null.
     */
    private static Object getDefaultValue(String name,Object result){
        if(result != null) return result;
        for(String s : zeroDefaultMethods){
            if(Utils.equals(s, name)){
                return 0;
            }
        }
        for(String s : falseDefaultMethods){
            if(Utils.equals(s, name)){
                return false;
            }
        }
        return null;
    }    
}
