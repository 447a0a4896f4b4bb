/*
 * Turns the result code in a purchase result Bundle into a dialog and, for some codes, a false
 * purchase result sent to the callback. Static join point parts are built when the class loads.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.os.Bundle;

import com.ruiwei.media.music.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PurchaseHelper {

    public interface PurchaseCallback {
        void onPurchaseResult(boolean result);
    }

    /**
     * data must not be null; a missing result key reads as 0 and takes the default branch. Codes 1
     * and 2 show the limit dialog and code 3 shows nothing, and for these three the callback gets
     * false. Codes 4 and 5 show the VIP dialog, which receives the callback, then fall through to
     * default, so no false result is sent here.
     */
    public static void handlePurchaseResult(Context context, Bundle data, PurchaseCallback callback) {
        int result = data.getInt("result");
        boolean handled = true;
        switch (result) {
            case 1:
            case 2:
                MusicDialogUtil.showTitleDialog(context, R.string.all_limit_tip, R.string.dialog_button_positive);
                break;
            case 3:
                break;
            case 4:
            case 5:
                MusicAccountHelper.showVipDialog(context, result, callback);
                // falls through
            default:
                handled = false;
                break;
        }
        if (handled && callback != null) {
            callback.onPurchaseResult(false);
        }
    }

    private static JoinPoint.StaticPart purchaseExceptionPoint;
    private static JoinPoint.EnclosingStaticPart isAllPurchasedPoint;
    private static JoinPoint.StaticPart printStackTracePoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PurchaseHelper.java", PurchaseHelper.class);
        purchaseExceptionPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.PurchaseHelper", "java.lang.Exception", "e"), 41);
        isAllPurchasedPoint = factory.makeESJP("method-execution", factory.makeMethodSig("9", "isAllPurchased", "com.meizu.media.music.util.PurchaseHelper", "java.util.List:java.util.List", "songs:downloadedIds", "", "boolean"), 26);
        printStackTracePoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 42);
    }

}
