/*
 * Wraps hidden or vendor-specific Android calls, made by reflection, behind static methods that
 * return a plain value or do nothing when the call is unavailable. The calls cover media scanning,
 * list scroll-bar and shadow settings, secondary-display power, remote key listeners, device
 * feature checks and notification actions. Most methods catch their own failure and pass it to
 * ExceptionReporter with a matching join-point descriptor built once by initJoinPoints. They then
 * often log it and fall back to false, 0 or no action. isFringeDevice and isShopDemo cache a
 * successful lookup in static fields. isShowMusicEffect, isSystemUser and reflectClearActions also
 * print the stack trace through aroundPrintStackTrace, using closures that call back into this
 * class.
 */
package com.meizu.media.music.util.reflect;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.IRemoteKeyEventListener;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.common.util.reflect.FieldReader;
import com.common.util.reflect.ReflectClass;
import com.common.util.reflect.ReflectInvoker;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.flyme.activeview.utils.ReflectHelper;
import com.meizu.media.music.constants.AppContextHolder;

import flyme.support.v7.widget.MzRecyclerView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.joor.Reflect;
import org.joor.ReflectException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class MusicReflectUtils {

    /**
     * Cached result of isFringeDevice: 1 true, 0 false, and -1 while unknown; it stays -1 after a
     * failed lookup, so the next call tries again.
     */
    private static int fringeDeviceState = -1;
    /**
     * Cached IS_SHOPDEMO value; null until a read succeeds, so a failed read is retried on the
     * next call.
     */
    private static Boolean shopDemoState = null;

    /**
     * Descriptors paired with each caught exception when it is reported; none is read before the
     * static block runs initJoinPoints.
     */
    private static JoinPoint.StaticPart clearActionsCallJoinPoint;
    private static JoinPoint.StaticPart goToSleepHandler;
    private static JoinPoint.StaticPart hasNavigationBarHandler;
    private static JoinPoint.StaticPart isShowStatusLrcHandler;
    private static JoinPoint.StaticPart isSubDisplayInteractiveHandler;
    private static JoinPoint.StaticPart isSystemUserCallJoinPoint;

    private static JoinPoint.StaticPart isSystemUserHandler;
    private static JoinPoint.StaticPart isSystemUserFallbackHandler;
    private static JoinPoint.EnclosingStaticPart clearActionsExecution;
    private static JoinPoint.EnclosingStaticPart isSystemUserExecution;
    private static JoinPoint.StaticPart registerKeyListenerHandler;
    private static JoinPoint.StaticPart setAbsListScrollBarHandler;
    private static JoinPoint.StaticPart unregisterKeyListenerHandler;
    private static JoinPoint.StaticPart unusedPaddingHandler;
    private static JoinPoint.StaticPart unusedHandler;
    private static JoinPoint.StaticPart unusedViewHandler;
    private static JoinPoint.StaticPart unusedEffectHandler;
    private static JoinPoint.StaticPart setLocaleHandler;
    private static JoinPoint.StaticPart scanDirectoriesHandler;
    private static JoinPoint.StaticPart clearActionsHandler;

    /**
     * One Factory bound to this class creates all descriptors. In the method signatures, the
     * modifier string "9" is public plus static (1 + 8) and "1" is public alone. The parameter and
     * return type strings have to stay in step with the methods they name.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MusicReflectUtils.java", MusicReflectUtils.class);
        unusedHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 118);
        scanDirectoriesHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "<missing>"), 102);
        setLocaleHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "<missing>"), 91);
        setAbsListScrollBarHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 133);
        setRecyclerScrollBarHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 148);
        unusedPaddingHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 163);
        setTopShadowHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 178);
        unusedViewHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 193);
        isShowStatusLrcHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 209);
        wakeUpHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 243);
        goToSleepHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 259);
        isSubDisplayInteractiveHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 275);
        registerKeyListenerHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 296);
        unregisterKeyListenerHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 317);
        viceTimeoutHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 333);
        readModelHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "org.joor.ReflectException", "e"), 348);
        showMusicEffectExecution = factory.makeESJP("method-execution", factory.makeMethodSig("9", "isShowMusicEffect", "com.meizu.media.music.util.reflect.MusicReflectUtils", "", "", "", "boolean"), 339);
        showMusicEffectCallJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "org.joor.ReflectException", "", "", "", "void"), 349);
        unusedEffectHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 363);
        hasNavigationBarHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 389);
        isFringeDeviceHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 424);
        isSystemUserHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 453);
        isSystemUserFallbackHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 453);
        isSystemUserExecution = factory.makeESJP("method-execution", factory.makeMethodSig("9", "isSystemUser", "com.meizu.media.music.util.reflect.MusicReflectUtils", "", "", "", "boolean"), 445);
        isSystemUserCallJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 455);
        activityWindowModeHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "<missing>"), 474);
        clearActionsHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.reflect.MusicReflectUtils", "java.lang.Exception", "e"), 486);
        clearActionsExecution = factory.makeESJP("method-execution", factory.makeMethodSig("9", "reflectClearActions", "com.meizu.media.music.util.reflect.MusicReflectUtils", "android.support.v4.app.NotificationCompat$Builder", "builder", "", "void"), 482);
        clearActionsCallJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 487);
    }
    /**
     * Returns false on every call and reads no device state.
     */
    public static boolean isDisabled(){
        return false;
    }
    /**
     * A null or empty path returns at once. Otherwise the hidden MediaScanner is built on the
     * application context held by AppContextHolder, given the current locale, and asked to scan a
     * one-element directory array.
     */
    public static void scanMediaDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            Context context = AppContextHolder.context;
            ReflectClass mscannerSt = new ReflectClass("android.media.MediaScanner");
            ReflectInvoker mscannerInvoker;
            // From Android N on, the scanner takes the volume name "external" in its constructor;
            // earlier releases take only the context and receive the volume at scan time instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mscannerInvoker = new ReflectInvoker(mscannerSt.newInstance(Context.class, context, String.class, "external"));
            } else {
                mscannerInvoker = new ReflectInvoker(mscannerSt.newInstance(Context.class, context));
            }
            // The locale step has its own catch so that a failure there is reported without
            // stopping the scan that follows.
            try {
                Locale locale = context.getResources().getConfiguration().locale;
                if (locale != null) {
                    String language = locale.getLanguage();
                    String country = locale.getCountry();
                    // Joins language and country with an underscore, so language "zh" and country
                    // "CN" are passed as "zh_CN".
                    if (language != null) {
                        if (country != null) {
                            language = language + "_" + country;
                        }
                        mscannerInvoker.invoke("setLocale", String.class, language);
                    }
                }
            } catch (Exception e) {
                ExceptionReporter.aspectOf().reportException(Factory.makeJP(setLocaleHandler, null, null, e), e);
            }
            // This call must match the constructor chosen above: on N and later the volume is
            // already set, so only the paths are passed; before N, "external" goes in as a second
            // argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mscannerInvoker.invoke("scanDirectories", String[].class, new String[]{path});
            } else {
                mscannerInvoker.invoke("scanDirectories", String[].class, new String[]{path}, String.class, "external");
            }
        } catch (Exception e2) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(scanDirectoriesHandler, null, null, e2), e2);
        }
    }
    
    //设置音乐列表ListView 右侧滚动条位置。
    public static void setScrollBarPadding(AbsListView listView, int paddingTop, int paddingBottom) {
        if (listView == null) {
            return;
        }
        try {
            Class<View> viewClass = View.class;
            new ReflectInvoker(viewClass, listView).invoke("setScrollBarPadding",
                    int.class, paddingTop,
                    int.class, paddingBottom,
                    int.class, 0,
                    int.class, 0);
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(setAbsListScrollBarHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "reflectSetScrollBarPadding: " + e);
        }
    }
    
    /**
     * Same reflective call as the AbsListView overload, but failures are reported under their own
     * descriptor.
     */
    public static void setScrollBarPadding(MzRecyclerView mzRecyclerView, int paddingTop, int paddingBottom) {
        if (mzRecyclerView == null) {
            return;
        }
        try {
            new ReflectInvoker(View.class, mzRecyclerView).invoke("setScrollBarPadding",
                    int.class, paddingTop,
                    int.class, paddingBottom,
                    int.class, 0,
                    int.class, 0);
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(setRecyclerScrollBarHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "reflectSetScrollBarPadding: " + e);
        }
    }

    private static JoinPoint.StaticPart readModelHandler;

    private static JoinPoint.StaticPart setRecyclerScrollBarHandler;

    private static JoinPoint.StaticPart setTopShadowHandler;

    private static JoinPoint.StaticPart showMusicEffectCallJoinPoint;

    private static JoinPoint.EnclosingStaticPart showMusicEffectExecution;

    //设置list列表top阴影是否显示
    public static void setTopShadowEnable(View listView, boolean enable) {
        if (listView == null) {
            return;
        }
        try {
            new ReflectInvoker(ListView.class, listView).invoke("setTopShadowEnable", boolean.class, Boolean.valueOf(enable));
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(setTopShadowHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "reflectSetListShadowDisable: " + e);
        }
    }
    
    // 通过隐藏字段 Notification.FLAG_ALWAYS_SHOW_TICKER 判断是否支持状态栏歌词，刘海屏设备不显示
    public static boolean isShowStatusLrcSwitch() {
        int val;
        try {
            val = ((Integer) ((FieldReader) new ReflectClass("android.app.Notification")).getField("FLAG_ALWAYS_SHOW_TICKER")).intValue();
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(isShowStatusLrcHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "isShowStatusLrcSwitch error!");
            val = -1;
        }
        if (val <= -1 || isFringeDevice()) {
            return false;
        }
        return true;
    }

    private static JoinPoint.StaticPart viceTimeoutHandler;

    private static JoinPoint.StaticPart wakeUpHandler;
    /**
     * Passes the current uptime in milliseconds as the single long argument. A null context or a
     * missing method is caught, reported and logged, and the call has no other effect.
     */
    public static void wakeUpSubDisplay(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            ReflectHelper.invoke(pm, "wakeUpSubDisplay", new Class[]{Long.TYPE}, new Object[]{Long.valueOf(SystemClock.uptimeMillis())});
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(wakeUpHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "wakeUpSubDisplay :" + e);
        }
    }

    /**
     * Mirror of wakeUpSubDisplay with the same uptime argument and the same failure handling.
     */
    public static void goToSleepSubDisplay(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            ReflectHelper.invoke(pm, "goToSleepSubDisplay", new Class[]{Long.TYPE}, new Object[]{Long.valueOf(SystemClock.uptimeMillis())});
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(goToSleepHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "goToSleepSubDisplay :" + e);
        }
    }

    //第二屏是否点亮
    public static boolean isSubDisplayInteractive(Context context) {
        // getMethod finds only public methods on the PowerManager's runtime class. A missing
        // method, a null context or a null Boolean result all end in the catch, which returns
        // false.
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Method method = pm.getClass().getMethod("isSubDisplayInteractive");
            return ((Boolean) method.invoke(pm)).booleanValue();
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(isSubDisplayInteractiveHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "isSubDisplayInteractive :" + e);
            return false;
        }
    }
 

    private static JoinPoint.StaticPart activityWindowModeHandler;

    /**
     * Fetches the window service binder through ServiceManager.getService("window") and wraps it
     * as IWindowManager. It returns false only when an exception is caught, so a null wrapper
     * skips registration and still returns true.
     */
    public static boolean registerRemoteKeyEventListener(IRemoteKeyEventListener listener) {
        try {
            IWindowManager wms = IWindowManager.Stub.asInterface((IBinder) ReflectHelper.invokeStatic("android.os.ServiceManager", "getService", new String[]{"window"}));
            if(wms != null )ReflectHelper.invoke(wms, "registerRemoteKeyEventListener", new Class[]{IRemoteKeyEventListener.class}, new Object[]{listener});
            return true;
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(registerKeyListenerHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "registerRemoteKeyEventListener :" + e);
            return false;
        }
    }

    /**
     * Same lookup as registerRemoteKeyEventListener, with the same return rule: false only when an
     * exception is caught.
     */
    public static boolean unregisterRemoteKeyEventListener(IRemoteKeyEventListener listener) {
        try {
            IWindowManager wms = IWindowManager.Stub.asInterface((IBinder) ReflectHelper.invokeStatic("android.os.ServiceManager", "getService", new String[]{"window"}));
            if(wms != null )ReflectHelper.invoke(wms, "unregisterRemoteKeyEventListener", new Class[]{IRemoteKeyEventListener.class}, new Object[]{listener});
            return true;
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(unregisterKeyListenerHandler, null, null, e), e);
            Log.e("MusicReflectUtils", "unregisterRemoteKeyEventListener :" + e);
            return false;
        }
    }

    /**
     * getField finds public fields, including inherited ones, on the runtime class of lp. A
     * missing field or a null lp is reported and logged at debug level rather than error.
     */
    public static void setViceUserActivityTimeout(long timeout, WindowManager.LayoutParams lp) {
        try {
            Field field = lp.getClass().getField("viceUserActivityTimeout");
            field.setLong(lp, timeout);
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(viceTimeoutHandler, null, null, e), e);
            Log.d("MusicReflectUtils", "No luck with viceUserActivityTimeout: ", e);
        }
    }

    // M1816 机型不显示音效
    public static boolean isShowMusicEffect() {
        try {
            boolean isNot = true;
            String model = null;
            Reflect systemSt = Reflect.on("android.os.SystemProperties");
            Reflect ref;
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    ref= systemSt.call("get", "ro.product.flyme.model");
                    model = (String) ref.get();
                } else {
                    ref= systemSt.call("get", "ro.vendor.product.flyme.model");
                    model = (String) ref.get();
                }
            } catch (ReflectException throwable) {
                // The exception is reported first, and then its stack trace is printed by handing
                // a PrintThrowableClosure holding the exception and call join point to
                // aroundPrintStackTrace.
                ExceptionReporter.aspectOf().reportException(Factory.makeJP(readModelHandler, null, null, throwable), throwable);
                JoinPoint callJoinPoint = Factory.makeJP(showMusicEffectCallJoinPoint, null, throwable);
                ExceptionReporter.aspectOf().aroundPrintStackTrace(
                        new PrintThrowableClosure(new Object[]{throwable, callJoinPoint}).linkClosureAndJoinPoint(16),
                        showMusicEffectExecution);
            }
            if (model != null) {
                isNot = "M1816".equals(model) ? false : true;
            }
            return isNot;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Body run by PrintThrowableClosure.run, which supplies the exception and join point stored in
     * its state.
     */
    static final void printThrowableStackTrace(ReflectException se, JoinPoint sjp) {
        se.printStackTrace();
    }
    

    static {
        // Static initializers run in source order. Fields declared below this block, such as
        // isFringeDeviceHandler, must therefore keep no initializer: an explicit "= null" there
        // would run afterwards and erase the value set here.
        initJoinPoints();
    }

    /**
     * Check if current device has navigation bar support.
     * 检查当前Flyme设备，是否有虚拟按键。有虚拟按键返回true，没有则返回false
     */
    public static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        try {
            Object windowManagerGlobalClass = new ReflectClass("android.view.WindowManagerGlobal").invokeStatic("getWindowManagerService", new Object[0]);
            hasNavigationBar = (boolean) (Build.VERSION.SDK_INT >= 29
                    ? (Boolean) new ReflectInvoker(windowManagerGlobalClass).invoke("hasNavigationBar", int.class, 0)
                    : (Boolean) new ReflectInvoker(windowManagerGlobalClass).invoke("hasNavigationBar", new Object[0]));
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(hasNavigationBarHandler, null, null, e), e);
            Log.e("NavigationBarSupport", e.toString());
        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar()) {
            Resources res = context.getResources();
            int res_id = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (res_id > 0) {
                return res.getDimensionPixelSize(res_id);
            }
        }
        return 0;
    }

    private static JoinPoint.StaticPart isFringeDeviceHandler;

    /**
     * Looks the value up only while the cache is below 0. Before API 28 it reads the static
     * FlymeFeature field; from 28 it tests bit 29 (0x20000000) of display 0's flags. A failure,
     * such as getDisplay returning null, leaves the cache at -1 and returns false.
     */
    public static boolean isFringeDevice() {
        if (fringeDeviceState < 0) {
            try {
                if (Build.VERSION.SDK_INT < 28) {
                    fringeDeviceState = ((Boolean) ((FieldReader) new ReflectClass("flyme.config.FlymeFeature")).getField("IS_FRINGE_DEVICE")).booleanValue() ? 1 : 0;
                } else {
                    fringeDeviceState = (((DisplayManager) AppContextHolder.context.getSystemService("display")).getDisplay(0).getFlags() & 536870912) != 0 ? 1 : 0;
                }
            } catch (Exception e) {
                ExceptionReporter.aspectOf().reportException(Factory.makeJP(isFringeDeviceHandler, null, null, e), e);
                Log.e("MusicReflectUtils", "isFringeDevice error!", e);
            }
        }
        if (fringeDeviceState == 1) {
            return true;
        }
        return false;
    }

    /**
     * Reads the global setting on every call without caching; only the exact value 1 gives true,
     * and a missing setting reads as 0.
     */
    public static boolean isFringeHidden() {
        if (Settings.Global.getInt(AppContextHolder.context.getContentResolver(), "mz_fringe_hide", 0) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Body run by PrintExceptionClosure.run with the exception and join point from its state.
     */
    static final void printExceptionStackTrace(Exception se, JoinPoint sjp) {
        se.printStackTrace();
    }

    /**
     * On API 23 and later it asks UserManager directly; a failure there is reported and break
     * fallback skips the older path. Below 23 it compares UserHandle.myUserId with 0, so user 0
     * gives true and user 10 gives false. The label makes exception definitely assigned on every
     * path that reaches the code after the block. Any failure ends with a second report, a log
     * line and a printed stack trace, and then returns true.
     */
    public static boolean isSystemUser() {
        try {
            Exception exception;
            fallback:
            {
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        return ((UserManager) AppContextHolder.context.getSystemService("user")).isSystemUser();
                    }
                } catch (Exception e) {
                    exception = e;
                    ExceptionReporter.aspectOf().reportException(Factory.makeJP(isSystemUserHandler, null, null, e), e);
                    break fallback;
                }
                try {
                    return ((Integer) new ReflectClass(UserHandle.class).invokeStatic("myUserId", new Object[0])).intValue() == 0;
                } catch (Exception e) {
                    exception = e;
                }
            }
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(isSystemUserFallbackHandler, null, null, exception), exception);
            Log.e("MusicReflectUtils", "isSystemUser error!" + exception.getMessage());
            JoinPoint callJoinPoint = Factory.makeJP(isSystemUserCallJoinPoint, null, exception);
            ExceptionReporter.aspectOf().aroundPrintStackTrace(
                    new PrintExceptionClosure(new Object[]{exception, callJoinPoint}).linkClosureAndJoinPoint(16),
                    isSystemUserExecution);
            return true;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Effects and the equalizer are offered on every model except the M1816. */
    public static boolean isNotM1816Model() {
        return !"M1816".equals(Build.MODEL);
    }

    /**
     * Reads the static IS_SHOPDEMO field of android.os.BuildExt. A ReflectException is only logged
     * and not reported, and a failed or null read leaves the cache null, so the result is false
     * and the read is retried on later calls.
     */
    public static boolean isShopDemo() {
        if (shopDemoState == null) {
            try {
                shopDemoState = (Boolean) Reflect.on("android.os.BuildExt").get("IS_SHOPDEMO");
            } catch (ReflectException e) {
                Log.e("MusicReflectUtils", "isShopDemo error!", e);
            }
        }
        return shopDemoState == null ? false : shopDemoState.booleanValue();
    }
    /**
     * Calls isWindowMode(Activity) on ActivityManager through jOOR. A missing method or a null
     * result is caught, reported without logging, and returns false.
     */
    public static boolean isWindowMode(Activity activity) {
        try {
            return ((Boolean) Reflect.on((ActivityManager) AppContextHolder.context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).call("isWindowMode", activity).get()).booleanValue();
        } catch (Exception e) {
            ExceptionReporter.aspectOf().reportException(Factory.makeJP(activityWindowModeHandler, null, null, e), e);
            return false;
        }
    }

    static final void printExceptionStackTraceAdvice(Exception se, JoinPoint sjp) {
        se.printStackTrace();
    }

    /**
     * Empties the builder's mActions list in place when the field holds an ArrayList, and leaves
     * any other type untouched. Only actions added before this call are removed, so it must run
     * before the actions meant to stay are added. A failure is reported and its stack trace
     * printed through aroundPrintStackTrace.
     */
    public static void reflectClearActions(NotificationCompat.Builder builder) {
        try {
            try {
                Object mActions = ReflectHelper.getField(builder, "mActions");
                if (mActions instanceof ArrayList) {
                    ((ArrayList) mActions).clear();
                }
            } catch (Exception e) {
                ExceptionReporter.aspectOf().reportException(Factory.makeJP(clearActionsHandler, null, null, e), e);
                JoinPoint callJoinPoint = Factory.makeJP(clearActionsCallJoinPoint, null, e);
                ExceptionReporter.aspectOf().aroundPrintStackTrace(
                        new ExceptionTask(new Object[]{e, callJoinPoint}).linkClosureAndJoinPoint(16),
                        clearActionsExecution);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // the around advice is declared to throw Throwable; pass it on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
