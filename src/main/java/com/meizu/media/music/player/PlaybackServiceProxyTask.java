/*
 * Holds one call made while unbound, a method plus its arguments, so it can be replayed against
 * the proxy's service. run invokes the method reflectively. Any exception is reported to
 * ExceptionReporter and printed through aroundPrintStackTrace rather than thrown, so a failing
 * task does not break the drain loop in onServiceConnected.
 */
package com.meizu.media.music.player;

import com.meizu.aspect.exception.ExceptionReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.reflect.Method;

class PlaybackServiceProxyTask implements Runnable {
    final PlaybackServiceProxy proxy;
    final Method method;
    /**
     * Stores the caller's array itself; later changes to it show up in the replay.
     */
    final Object[] args;

    static {
        // Runs at class load so the static parts exist before run can reach its catch block.
        initJoinPoints();
    }

    /**
     * Body that PlaybackServiceProxyTaskErrorHandler runs; prints the exception caught in run.
     */
    static final void handleException(PlaybackServiceProxyTask aspectObj,Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }
    
    private static void initJoinPoints() {
        Factory factory =
                new Factory("PlaybackServiceProxy.java", PlaybackServiceProxyTask.class);
        // exception-handler
        exceptionHandlerJoinPoint = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackServiceProxy$2","java.lang.Exception","e"),
                /*line number*/88);
        // method execution
        runJoinPoint = factory.makeESJP("method-execution",factory.makeMethodSig("1", "run","com.meizu.media.music.player.PlaybackServiceProxy$2", "","","","void"),
                /*line number*/87);
        // method-call
        printStackTraceJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "","","","void"),
                /* Line Number */89);
    }
    
    /**
     * Having no initializer, this later declaration does not reset what initJoinPoints assigned.
     */
    private static JoinPoint.StaticPart exceptionHandlerJoinPoint;
    // method-execution join point of run
    private static JoinPoint.EnclosingStaticPart runJoinPoint;
    // method-call join point of printStackTrace
    private static JoinPoint.StaticPart printStackTraceJoinPoint;

    PlaybackServiceProxyTask(PlaybackServiceProxy proxy, Method method, Object[] args){
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }
    @Override
    public void run() {
        try{
            // proxy.service is the holder, so this reaches the service bound at replay time; the
            // return value is discarded.
            method.invoke(proxy.service, args);
        } catch(final Exception e) {
           JoinPoint handlerJoinPoint = Factory.makeJP(exceptionHandlerJoinPoint, this, null, e);
           ExceptionReporter.aspectOf().onExceptionCaught(handlerJoinPoint, e);
           JoinPoint callJoinPoint = Factory.makeJP(printStackTraceJoinPoint, this, e);
           ExceptionReporter aspect = ExceptionReporter.aspectOf();
           aspect.aroundPrintStackTrace(new PlaybackServiceProxyTaskErrorHandler(
                   new Object[] {this,e,callJoinPoint}).linkClosureAndJoinPoint(4112), runJoinPoint);
        }
    }
}
