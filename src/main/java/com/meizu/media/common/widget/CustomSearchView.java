/*
 * A search bar inflated from a layout around an EditTextEx, with a cancel button, a back icon and
 * a clickable icon area. Most methods pass straight through to the edit field. The cancel button
 * empties the text, then refocuses the field and shows the keyboard. Text is read without any
 * unfinished input-method composition where possible, and clearAll detaches the listeners and
 * empties the text and hint.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.reflect.ReflectInvoker;
import com.meizu.media.common.R;

public class CustomSearchView extends LinearLayout {

    private Context mContext;
    private ImageButton mCancelButton;
    private EditTextEx mSearchEdit;
    private InputMethodManager mInputMethodManager;
    private View mIcLayout;
    private ImageView mBackIcon;
    private Handler mHandler;

    public CustomSearchView(Context context) {
        super(context);
        initChildView(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildView(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildView(context);
    }

    private void initChildView(Context context) {
        mContext = context;
        mHandler = new Handler();
        // Inflating with this view as root attaches the layout's views to this LinearLayout, so
        // mRootView is this view and the findViewById calls search its new children.
        ViewGroup mRootView = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_custom_search_view, this);
        mIcLayout = mRootView.findViewById(R.id.ic_layout);
        mSearchEdit = (EditTextEx)mRootView.findViewById(R.id.query_text);
        mCancelButton = (ImageButton)mRootView.findViewById(R.id.cancel);
        // mCancleButtonListener is a field initializer, and field initializers run before the
        // constructor body calls initChildView, so it is already assigned here.
        mCancelButton.setOnClickListener(mCancleButtonListener);
        mInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
        mBackIcon = (ImageView)mRootView.findViewById(R.id.back_icon);
    }

    public void setEditHint(String hintString) {
        mSearchEdit.setHint(hintString);
    }

    public void editTextRequestFoucs() {
        // Posting defers focus and keyboard until the current message has finished. restartInput
        // makes the input method take up the field afresh before showSoftInput is called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSearchEdit.requestFocus();
                mInputMethodManager.restartInput(mSearchEdit);
                mInputMethodManager.showSoftInput(mSearchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void hideIme() {
        mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }

    public void setEditActionListener(TextView.OnEditorActionListener listener) {
        mSearchEdit.setOnEditorActionListener(listener);
    }

    public void addTextChangedListener(TextWatcher tw) {
        mSearchEdit.addTextChangedListener(tw);
    }

    public void removeTextChangedListener(TextWatcher tw) {
        mSearchEdit.removeTextChangedListener(tw);
    }

    public void setEditText(String text) {
        mSearchEdit.setText(text);
        // Moves the cursor to the end of the new text; a null text skips this step.
        if (text != null) {
            mSearchEdit.setSelection(text.length());
        }
    }

    public String getSearchText() {
        String result = "";
        try {
            // Calls TextView's getTextWithoutComposingText through reflection to leave out text
            // the input method is still composing. Any exception, including a null result reaching
            // toString, falls back to the full editable text.
            Object obj = new ReflectInvoker(TextView.class, mSearchEdit).invoke("getTextWithoutComposingText");
            result = obj.toString();
        } catch (Exception e) {
            Log.e("CustomSearchView","getSearchText: " + e);
            result = mSearchEdit.getText().toString();
        }
        
        return result;
    }

    public void setCancelButtonVisiable(int visibility) {
        mCancelButton.setVisibility(visibility);
    }

    public void setOnBackListener(EditTextEx.EditTextOnBackListener listener) {
        mSearchEdit.setOnBackListener(listener);
    }
    
    /**
     * Afterwards the cancel button has no image and no click listener; only initChildView installs
     * that listener.
     */
    public void clearAll(){
        mSearchEdit.setOnEditorActionListener(null);
        mSearchEdit.setOnBackListener(null);
        mSearchEdit.setText("");
        mSearchEdit.setHint("");
        mCancelButton.setImageDrawable(null);
        mCancelButton.setOnClickListener(null);
    }

    public boolean isInputComplete() {
        // A composing span start of -1 means the input method has no unfinished composition in the
        // field.
        return BaseInputConnection.getComposingSpanStart(mSearchEdit.getEditableText()) == -1;
    }

    public void setImeActionLabel(CharSequence label, int actionId) {
        mSearchEdit.setImeActionLabel(label, actionId);
    }

    public void setIcoOnClickListener(OnClickListener l) {
        mIcLayout.setOnClickListener(l);
    }
    
    public void setTitleClickEnabled(boolean enabled){
        mIcLayout.setClickable(enabled);
    }
    
    public void setBackIconSlidable (boolean slidable) {
        mBackIcon.setImageResource(slidable ? R.drawable.mz_ic_ab_back_menu_light : R.drawable.mz_ic_ab_back_light);
    }

    public void setBackIconVisible(boolean visiable) {
        // INVISIBLE, not GONE, keeps the icon's space in the layout while it is hidden.
        mBackIcon.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }

    private OnClickListener mCancleButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setEditText("");
            editTextRequestFoucs();
        }
    };
}
