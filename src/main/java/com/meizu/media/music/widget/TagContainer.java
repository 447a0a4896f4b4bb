/*
 * Tag-entry widget: chips shown in a TagGroup, followed by a single-line EditText that is always
 * that group's last child, so tag indices run from 0 to the child count minus two. Typing and
 * pressing the keyboard action turns the text into a tag. Delete with an empty field first selects
 * the last tag, and a second delete removes it; tapping a tag selects it for the same removal. The
 * tag count is capped by mTagLimit, and setEditTextState hides the field once it is reached.
 * User-driven adds, removals, text changes and taps outside the tags are reported to the
 * TagContainerListener.
 */
package com.meizu.media.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.util.MusicTools;
import com.ruiwei.media.music.R;

public class TagContainer extends LinearLayout {

    /**
     * Lives inside mTagsGroup as its last child, which getTagCount depends on.
     */
    EditText mEditText;
    Context mContext;
    /**
     * Stays 0 until setTagLimit is called; with 0 no tag can be typed in, and any setEditTextState
     * call hides the field.
     */
    private int mTagLimit;
    TagGroup mTagsGroup;
    /**
     * The tag marked for deletion, or null; while set, typed characters are discarded and the next
     * delete key removes it.
     */
    View mSelectedView;
    /**
     * Dereferenced without a null check in the group click, editor action and delete handlers, so
     * setListener must be called before the user interacts.
     */
    TagContainerListener mTagContainerListener;

    public TagContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * The field's visibility is not recomputed here, only on the next add or removal.
     */
    public void setTagLimit(int limit) {
        mTagLimit = limit;
    }

    /**
     * Only changes driven by the user are reported; addTag, removeTag and clear call none of the
     * action methods.
     */
    public interface TagContainerListener {
        void onDelSelectedView(String name);

        void onEditorAction(String name);

        void onContainerClick();

        void onTextChanged(String content);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        ViewGroup rootView = (ViewGroup)inflate(mContext, R.layout.tag_container, this);

        mTagsGroup = (TagGroup)rootView.findViewById(R.id.selected_tag_group);

        // mTagsGroup receives clicks on the area outside the tags.
        mTagsGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect every tag and show the field with its cursor, so the next delete key
                // acts on text rather than on a tag.
                for (int i = 0; i < getTagCount(); i++) {
                    mTagsGroup.getChildAt(i).setSelected(false);
                }
                mEditText.setVisibility(View.VISIBLE);
                mEditText.setCursorVisible(true);
                mSelectedView = null;
                mTagContainerListener.onContainerClick();
                showInputMethod(true);
            }
        });

        mEditText = (EditText) rootView.findViewById(R.id.tag_edittext);
        mEditText.setSingleLine(true);
        // Input is capped at 16 characters.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        // The listener below ignores actionId, so any editor action, not just Done, tries to add a
        // tag.
        mEditText.setImeActionLabel(getResources().getString(R.string.action_add), EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // All spaces are stripped before checking, e.g. "hip hop" becomes "hiphop", and
                // input made only of spaces becomes an empty string.
                String input = mEditText.getText().toString().replaceAll(" ", "");
                int childCount = getTagCount();
                if (!Utils.isEmpty(input) && childCount < mTagLimit) {
                    if (childCount > 0) {
                        int i = 0;
                        for (; i < getTagCount(); i++) {
                            TagTextView textView = (TagTextView)mTagsGroup.getChildAt(i);
                            // Exact, case-sensitive match against each tag's text.
                            if (textView.getText().equals(input)) {
                                break;
                            }
                        }
                        // The loop ended early, so the tag is a duplicate: the text stays in the
                        // field and the listener is not told.
                        if (i < getTagCount()) {
                            // already exist
                            return true;
                        } else {
                            addItemView(input);
                            mEditText.setText("");
                        }
                    } else {
                        addItemView(input);
                        mEditText.setText("");
                    }
                    // Reached only after a tag was added.
                    mTagContainerListener.onEditorAction(input);
                }

                // Every editor action is consumed, even when no tag was added.
                return true;
            }
        });

        mEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field drops any tag selection, so the next delete edits text.
                mEditText.setCursorVisible(true);
                mSelectedView = null;
                for (int i = 0; i < getTagCount(); i++) {
                    mTagsGroup.getChildAt(i).setSelected(false);
                }
                // Returning false lets the EditText handle the touch as usual.
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is refused while a tag is selected or the limit is reached; child count
                // minus one is the tag count.
                if (mSelectedView != null
                        || (mTagsGroup.getChildCount() - 1) >= mTagLimit) {
                    // Deletes the characters just inserted. That edit fires onTextChanged again
                    // with nothing inserted, and the listener is notified by both calls.
                    mEditText.getEditableText().delete(start, start + count);
                    if (null != mTagContainerListener) {
                        mTagContainerListener.onTextChanged(s.toString());
                    }
                } else {
                    if (null != mTagContainerListener) {
                        mTagContainerListener.onTextChanged(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Delete is handled before the focused field sees it: a selected tag is removed, or with
        // empty text the last tag becomes selected; otherwise normal dispatch runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When full, the field is put back into the group's row layout, undoing the exclusion
            // made when a tag was clicked.
            if(getTagCount() >= mTagLimit){
                mTagsGroup.setLastLineFeed(true);
            }

            if (mSelectedView != null) {
                // The group's last-view animation flag is lowered only when the last tag is the
                // one removed, and raised again right after removeView.
                if (mTagsGroup.indexOfChild(mSelectedView) == (getTagCount() - 1)) {
                    mTagsGroup.setLastViewAnimatonEnable(false);
                }
                mTagsGroup.removeView(mSelectedView);
                mTagsGroup.setLastViewAnimatonEnable(true);
                mEditText.setCursorVisible(true);
                // Reports the removed text, then clears the selection and shows the field again if
                // the count is now below the limit.
                mTagContainerListener.onDelSelectedView(((TagTextView)mSelectedView).getText());
                mSelectedView = null;
                setEditTextState();
                return true;
            } else if (getTagCount() > 0 && TextUtils.isEmpty(mEditText.getText())) {
                // childCount - 2 is the last tag because the field comes last; e.g. 3 tags give 4
                // children and index 2.
                mSelectedView = mTagsGroup.getChildAt(mTagsGroup.getChildCount() - 2);
                mSelectedView.setSelected(true);
                // The hidden cursor marks that the next delete removes the tag.
                mEditText.setCursorVisible(false);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * No limit or duplicate check is done here, so callers must do it.
     */
    private void addItemView(CharSequence name) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View tagTextView = mInflater.inflate(R.layout.tag_textview, null);
        tagTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // v is the inner TextView, since TagTextView forwards its click listener to it;
                // its parent is the tag itself.
                mSelectedView = (View) v.getParent();
                for (int i = 0; i < getTagCount(); i++) {
                    mTagsGroup.getChildAt(i).setSelected(false);
                }
                v.setSelected(true);
                // When the group is full, the field is made visible to take the delete key but is
                // dropped from TagGroup's row layout.
                if(getTagCount() >= mTagLimit){
                    mTagsGroup.setLastLineFeed(false);
                }
                mEditText.setVisibility(View.VISIBLE);
                mEditText.setCursorVisible(false);
                showInputMethod(true);
            }
        });
        TextView contentText = (TextView) tagTextView.findViewById(R.id.tag_text);
        contentText.setText(name);
        contentText.setClickable(true);
        contentText.setFocusable(false);
        contentText.setFocusableInTouchMode(false);
        // Names over 4 characters get 16dp side padding at natural width; shorter ones get a fixed
        // 72dp width, e.g. "Rock" is 72dp wide while "Ambient" is padded.
        if(name != null && name.length() > 4){
            contentText.setPadding(MusicTools.dipToPx(16), 0 ,MusicTools.dipToPx(16), 0);
        } else {
            contentText.setPadding(0, 0, 0, 0);
            contentText.setWidth(MusicTools.dipToPx(72));
        }

        // getTagCount() is the field's index, so the new tag goes right before it.
        mTagsGroup.addView(tagTextView, this.getTagCount());
        setEditTextState();
    }

    /**
     * Focus is requested first because the input method is shown for the focused view; hiding uses
     * the field's window token.
     */
    public void showInputMethod(boolean show) {
        if (null != mEditText) {
            InputMethodManager imManager = (InputMethodManager) mEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (show) {
                mEditText.requestFocus();
                imManager.showSoftInput(mEditText, 0);
            } else {
                imManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
    }

    private void setEditTextState(){
        if(getTagCount() >= mTagLimit){
            mEditText.setVisibility(View.GONE);
        } else {
            mEditText.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(TagContainerListener listener) {
        mTagContainerListener = listener;
    }

    /**
     * Adds a tag from code without onEditorAction and without limit or duplicate checks.
     */
    public void addTag(String tagName) {
        mEditText.setText("");
        mEditText.setCursorVisible(false);
        addItemView(tagName);
    }

    /**
     * Removes only the first tag whose text equals tagName exactly; if none matches, only the
     * field visibility is refreshed.
     */
    public void removeTag(String tagName) {
        for (int i = 0; i < getTagCount(); i++) {
            TagTextView textView = (TagTextView)mTagsGroup.getChildAt(i);
            if (tagName.equals(textView.getText())) {
                mTagsGroup.removeViewAt(i);
                break;
            }
        }
        setEditTextState();
    }

    /**
     * Every child of the group except the trailing field is a tag.
     */
    public int getTagCount() {
        return mTagsGroup.getChildCount() - 1;
    }

    /**
     * index must be from 0 to getTagCount() - 1; the last child is the EditText and cannot be cast
     * to TagTextView.
     */
    public String getChildTextAt(int index) {
        TagTextView textView = (TagTextView)mTagsGroup.getChildAt(index);
        return textView.getText();
    }

    public void clear() {
        // the last child is the edit text, so always remove the first tag
        while (getTagCount() > 0) {
            mTagsGroup.removeViewAt(0);
        }
        mSelectedView = null;
        // Puts the field back into the group's row layout in case a tag click had excluded it.
        mTagsGroup.setLastLineFeed(true);
        mEditText.setCursorVisible(true);
        setEditTextState();
    }

    public boolean checkTagExist(String tagName) {
        for (int i = 0; i < getTagCount(); i++) {
            TagTextView textView = (TagTextView)mTagsGroup.getChildAt(i);
            if (tagName.equals(textView.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tag view inflated from tag_textview; its inner tag_text TextView holds the label, the
     * selection state and the click listener.
     */
    public static class TagTextView extends LinearLayout {
        private TextView mTextView;

        public TagTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public TagTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TagTextView(Context context) {
            super(context);
        }

        /**
         * mTextView is found only here, so the view must come from a layout with a tag_text child
         * before getText, setSelected or setOnClickListener are used.
         */
        @Override
        protected void onFinishInflate() {
            mTextView = (TextView)findViewById(R.id.tag_text);
            super.onFinishInflate();
        }

        public String getText() {
            return mTextView.getText().toString();
        }

        /**
         * super is not called, so only the inner TextView changes selection, not this container.
         */
        @Override
        public void setSelected(boolean selected) {
            mTextView.setSelected(selected);
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            mTextView.setOnClickListener(l);
        }
    }
}
