/*
 * Fills each field declared directly on obj's class that carries ViewInject with the view found
 * under topView by the annotation's id. Fields from superclasses are not scanned. Returns the
 * views it assigned, in the order the fields were visited.
 */
package com.meizu.media.music.widget.annotation;

import android.util.Log;
import android.view.View;

import com.common.util.reflect.ReflectInvoker;
import com.meizu.media.music.util.DebugConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class InjectUtil {

    private static final String TAG = InjectUtil.class.getSimpleName();
    public static ArrayList<Object> injectViews(Object obj,View topView) {
        Field[] fields = obj.getClass().getDeclaredFields();

        final ArrayList<Object> vectorViews = new ArrayList<Object>();

        for (Field field : fields) {
            ViewInject anno = field.getAnnotation(ViewInject.class);
            if(anno == null){
                continue;
            }

            int viewId = anno.value();
            // An id of −1 means the field is skipped and left unset.
            if (-1 == viewId) {
                continue;
            }
            if (DebugConfig.debugMode) {
                Log.i(TAG, "viewId = " + viewId);
            }
            try {
                ReflectInvoker oIs = new ReflectInvoker(View.class, topView);
                // findViewById is called through ReflectInvoker, and a null result leaves the
                // field untouched and out of the list.
                View realView = (View) oIs.invoke("findViewById", new Object[]{int.class, viewId});
                if (null != realView) {
                    field.setAccessible(true);
                    field.set(obj, realView);
                    vectorViews.add(realView);
                }
            } catch (Exception e) {
                Log.e(TAG,"injectViews: " + e);
            }
        }
        return vectorViews;
    }
}
