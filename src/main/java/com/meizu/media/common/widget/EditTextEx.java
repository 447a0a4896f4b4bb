/*
 * An AutoCompleteTextView with back-key hooks and a helper that fills the suggestion list from
 * strings. A back key-up seen before the input method goes to the back listener, and one that
 * reaches onKeyUp goes to the after-IME listener. Either listener's return value is returned in
 * place of the default handling.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

public class EditTextEx extends AutoCompleteTextView {

    /**
     * Kept for building the suggestion adapter.
     */
    private Context mContext;
    private OnKeyPreImeListener mOnKeyPreImeListener;
    private EditTextOnBackListener mBackPressedListener;
    private EditTextOnBackAfterImeListener mBackPressedAfterImeListener;

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public interface EditTextOnBackListener {
        public boolean onBackPressed();
    }

    public interface EditTextOnBackAfterImeListener {
        public boolean onBackPressedAfterIme();
    }

    /*
     * Set a interface to interrupt the key event. The OnKeyPreImeListener is processed before this view's own
     * onKeyPreIme handling. If OnKeyPreImeListener's onKeyPreIme returns true, the event is consumed.
     * */
        
    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        mOnKeyPreImeListener = listener;
    }

    public void setOnBackListener(EditTextOnBackListener listener) {
        mBackPressedListener = listener;
    }
    
    public void setonBackOnBackAfterImeListener(EditTextOnBackAfterImeListener listener) {
        mBackPressedAfterImeListener = listener;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d("Xxx", " event " + event.getAction());
        if (mOnKeyPreImeListener != null && mOnKeyPreImeListener.onKeyPreIme(this,keyCode, event)) {
            return true;
        }          
        // Only the release of the back key is routed here; the press and other keys go on to super
        // unless the pre-IME listener consumed them.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mBackPressedListener != null) {
                // When a back listener is set, its result is returned as it is and
                // super.onKeyPreIme is not called, even when the result is false.
                return mBackPressedListener.onBackPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);       
    }
    
    /*
     * set AutoCompleteTextView  adapter
     * */
    public void setAutoCompleteAdapter(List<String> list) {
        // Each suggestion uses the platform's one-line dropdown item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, list);
        setAdapter(adapter);
    }
    
    
    public interface OnKeyPreImeListener {
        public boolean onKeyPreIme(View v, int keyCode, KeyEvent event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reached when the input method did not consume the back key, so this hook runs after it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mBackPressedAfterImeListener != null) {
                return mBackPressedAfterImeListener.onBackPressedAfterIme();
            }
        }

        return super.onKeyUp(keyCode, event);
    } 
}
