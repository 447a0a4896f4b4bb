/*
 * Installs an apk file, or enables a package already on the device, by calling hidden
 * PackageManager members through the reflection helpers. installApk first reads a flag and a
 * success code from PackageManager's static fields. It then wraps the callback in a dynamic proxy
 * of IPackageInstallObserver and passes that proxy to installPackage. In either method, any
 * exception is reported to ExceptionReporter with a join point prepared at class load, logged, and
 * turned into a false result for the callback.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.meizu.aspect.exception.ExceptionReporter;
import com.common.util.reflect.FieldReader;
import com.common.util.reflect.ReflectClass;
import com.common.util.reflect.ReflectInvoker;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Installs apk files and existing packages by calling hidden
 * PackageManager methods through reflection.
 */
public class PackageInstallHelper {
    private static final String TAG = "PackageInstallHelper";

    /**
     * Static parts for the two catch blocks, built once in the static initializer so each failure
     * only needs Factory.makeJP.
     */
    private static JoinPoint.StaticPart installApkPoint = null;
    private static JoinPoint.StaticPart installExistingPoint = null;

    static {
        PackageInstallHelper.initExceptionHandlers();
    }

    /**
     * The two static parts differ only in the number passed to makeSJP. Both describe a catch of
     * java.lang.Exception named e in this class.
     */
    private static void initExceptionHandlers() {
        Factory factory = new Factory(
                "PackageInstallHelper.java", PackageInstallHelper.class);
        installApkPoint = factory.makeSJP(
                "exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.PackageInstallHelper",
                        "java.lang.Exception", "e"), 55);
        installExistingPoint = factory.makeSJP(
                "exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.PackageInstallHelper",
                        "java.lang.Exception", "e"), 74);
    }

    /**
     * Install an apk. The result is reported to the callback.
     * 
     * @param context
     *            your application context.
     * @param apkFile
     *            the apk file to install.
     * @param callback
     *            receives the install result, may be null.
     */
    public static void installApk(final Context context, final File apkFile,
                                  final InstallCallback callback) {
        try {
            ReflectClass packageManagerReflect = new ReflectClass(PackageManager.class);
            // Both constants are read at run time because they are hidden from the public SDK. A
            // missing field throws and lands in the catch block.
            int INSTALL_REPLACE_EXISTING = (Integer) ((FieldReader) packageManagerReflect)
                    .getStaticField("INSTALL_REPLACE_EXISTING");
            final int INSTALL_SUCCEEDED = (Integer) ((FieldReader) packageManagerReflect)
                    .getStaticField("INSTALL_SUCCEEDED");
            ReflectInvoker packageManagerInvoker = new ReflectInvoker(
                    context.getPackageManager());
            ReflectClass packageInstallObserver = new ReflectClass(
                    "android.content.pm.IPackageInstallObserver");
            Object observer = Proxy.newProxyInstance(packageInstallObserver
                    .getTargetClass().getClassLoader(), new Class[] { packageInstallObserver
                    .getTargetClass() }, new InvocationHandler() {
                // The handler answers every method of the observer interface the same way. It
                // treats the second argument as the install return code, and success means it
                // equals INSTALL_SUCCEEDED.
                @Override
                public Object invoke(Object arg0, Method arg1, Object[] args)
                        throws Throwable {
                    int result = (Integer) args[1];
                    if (callback != null) {
                        callback.onInstallResult(apkFile,
                                result == INSTALL_SUCCEEDED);
                    }
                    return null;
                }
            });
            // The array pairs each parameter type with its value, so installPackage is looked up
            // with four parameters and the final String is passed as null.
            packageManagerInvoker.invoke("installPackage", new Object[] {
                    Uri.class,
                    Uri.fromFile(apkFile),
                    packageInstallObserver, observer, int.class,
                    INSTALL_REPLACE_EXISTING, String.class, null });
        } catch (final Exception e) {
            JoinPoint e2 = Factory.makeJP(installApkPoint,
                    null, null, e);
            ExceptionReporter.aspectOf().onException(
                    e2, e);
            Log.e(TAG, e.toString());
            // On failure the callback still receives the apk file with false, whether or not
            // installPackage was reached.
            if (callback != null) {
                callback.onInstallResult(apkFile, false);
            }
        }
    }

    /**
     * Install a package that already exists on the system.
     * 
     * @param packageName
     *            the package name you want to install
     */
    public static void installExistingPackage(Context context,
            String packageName, InstallCallback callback) {
        try {
            ReflectInvoker packageManagerInvoker = new ReflectInvoker(
                    context.getPackageManager());
            // Success is reported as soon as the invoke returns. Its return value is not
            // inspected, and the file argument is null for both outcomes.
            packageManagerInvoker.invoke(
                    "installExistingPackage", new Object[] { String.class,
                            packageName });
            if (callback != null) {
                callback.onInstallResult(null, true);
            }
        } catch (Exception e) {
            JoinPoint e2 = Factory.makeJP(installExistingPoint,
                    null, null, e);
            ExceptionReporter.aspectOf().onException(
                    e2, e);
            Log.e(TAG, e.toString());
            if (callback != null) {
                callback.onInstallResult(null, false);
            }
        }
    }

    /**
     * apkFile is null for results that come from installExistingPackage.
     */
    public interface InstallCallback {
        void onInstallResult(File apkFile, boolean succeed);
    }
}
