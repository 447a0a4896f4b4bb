/*
 * Connects a list view to drag-and-drop and drag-selection listener interfaces that are looked up
 * by name at runtime rather than compiled against. Proxy instances created with this object as
 * their handler implement those interfaces, and invoke routes each call by method name to a public
 * hook whose defaults subclasses can override. setToList lazily builds the proxies, installs them
 * on the view through reflection and switches its choice mode, which is read from a static field
 * once and cached. Reflection failures are logged and swallowed, leaving the view unchanged or
 * only partly configured.
 */
package com.meizu.media.common.utils;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.common.util.reflect.FieldReader;
import com.common.util.reflect.ReflectClass;
import com.common.util.reflect.ReflectInvoker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OnItemDragListenerProxy implements InvocationHandler {

    private static final String TAG = "OnItemDragListenerProxy";
    private Object mListener;
    private Object mSelection;
    
    /**
     * Shared by all instances; 0 means not yet read, and setToList falls back to 4 when the field
     * cannot be read.
     */
    private static int CHOICE_MODE_MULTIPLE_MODAL_MZ;
    
    /**
     * Reads the view's drag position through reflection, returning -1 if the call fails.
     */
    public static int getDragPosition(AbsListView absListView) {
        try {
            return (Integer) new ReflectInvoker(AbsListView.class, absListView).invoke("getDragPosition");
        } catch (Exception ex) {
            Log.e(TAG, "getDragPosition: " + ex);
        }
        return -1;
    }

    /**
     * One proxy implements both the drag listener and the drag item filter, so isItemDragable
     * calls arrive here too. Returns null if either interface class is not found.
     */
    @SuppressWarnings("unchecked")
    private Object createListener() {
        try {
            ReflectClass reflectListener = new ReflectClass("android.widget.AbsListView$OnItemDragListener");
            ReflectClass reflectFilter = new ReflectClass("android.widget.AbsListView$DragItemFilter");
            Class<?> onItemDragListener = reflectListener.toClass();
            Class<?> dragItemFilter = reflectFilter.toClass();
            Object mOnItemDragListener = Proxy.newProxyInstance(
                    onItemDragListener.getClassLoader(), new Class[] {onItemDragListener, dragItemFilter}, this);
            return mOnItemDragListener;
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "createListener: " + ex);
        }
        return null;
    }

    /**
     * Returns null if the drag-select listener interface class is not found.
     */
    @SuppressWarnings("unchecked")
    private Object createSelection() {
        try {
            ReflectClass reflectListener = new ReflectClass("android.widget.ListView$OnDragSelectListener");
            Class<?> onDragSelectListener = reflectListener.toClass();
            Object mOnDragSelectListener = Proxy.newProxyInstance(
                    onDragSelectListener.getClassLoader(), new Class[] {onDragSelectListener}, this);
            return mOnDragSelectListener;
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "createSelection: " + ex);
        }
        return null;
    }

    /**
     * Dispatches by method name alone, assuming arguments of (MenuItem or View, Integer, Long) in
     * that order, and boxes primitive results. Any other method name, or an exception from a hook
     * or cast, yields null, and the exception is printed.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Object result = null;
        try {
            String methodName = method.getName();
            if ("onActionItemDragStart".equals(methodName)) {
                result = Integer.valueOf(onActionItemDragStart());
            } else if ("onActionItemDrop".equals(methodName)) {
                onActionItemDrop((MenuItem)args[0], (Integer)args[1], (Long)args[2]);
            } else if ("onActionItemDragEnd".equals(methodName)) {
                onActionItemDragEnd();
            } else if ("getActionItemType".equals(methodName)) {
                result = Integer.valueOf(getActionItemType((MenuItem)args[0]));
            } else if ("onDragSelection".equals(methodName)) {
                result = Boolean.valueOf(onDragSelection((View)args[0], (Integer)args[1], (Long)args[2]));
            } else if ("isItemDragable".equals(methodName)) {
                result = Boolean.valueOf(isItemDragable((View)args[0], (Integer)args[1], (Long)args[2]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Creates each proxy only once per instance. A ListView gets the selection proxy when
     * enableSelect is true, otherwise setEnableDragSelection is called with false; other
     * AbsListView types skip this step. An exception stops the remaining steps, so a failed
     * listener install also leaves the choice mode unchanged.
     */
    @SuppressWarnings("unchecked")
    public void setToList(AbsListView absListView, boolean enableSelect) {
        if (mListener == null) {
            mListener = createListener();
        }
        if (mSelection == null) {
            mSelection = createSelection();
        }
        try {
            if (absListView instanceof ListView) {
                if (enableSelect) {
                    new ReflectInvoker(ListView.class, absListView).invoke("setEnableDragSelection", "android.widget.ListView$OnDragSelectListener",
                            mSelection);
                } else {
                    new ReflectInvoker(ListView.class, absListView).invoke("setEnableDragSelection", boolean.class, false);
                }
            }
            new ReflectInvoker(AbsListView.class, absListView).invoke("setItemDragListener", "android.widget.AbsListView$OnItemDragListener",
                    mListener);
            if(CHOICE_MODE_MULTIPLE_MODAL_MZ ==0){
                try {
                    CHOICE_MODE_MULTIPLE_MODAL_MZ = (Integer)((FieldReader) new ReflectClass(AbsListView.class)).readField("CHOICE_MODE_MULTIPLE_MODAL_MZ");
                } catch (Exception x) {
                    CHOICE_MODE_MULTIPLE_MODAL_MZ = 4;
                }
            }
            absListView.setChoiceMode(CHOICE_MODE_MULTIPLE_MODAL_MZ);
        } catch (Exception ex) {
            Log.e(TAG, "setToList: " + ex);
        }
    }

    /**
     * Default hooks below do nothing or report fixed values: action type 0, every item draggable,
     * drag start 0 and every drag selection accepted.
     */
    public int getActionItemType(MenuItem item) {
        return 0;
    }

    public boolean isItemDragable(View view, int position, long id) {
        return true;
    }

    public void onActionItemDragEnd() {
    }

    public int onActionItemDragStart() {
        return 0;
    }

    public void onActionItemDrop(MenuItem dragItem, int position, long id) {
    }

    public boolean onDragSelection(View view, int position, long id) {
        return true;
    }
}
