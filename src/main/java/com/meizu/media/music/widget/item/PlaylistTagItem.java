/*
 * Group of selectable tag chips that mirrors the selections into a caller-supplied shared string
 * list and a TagContainer. Callers must supply the shared list, the container and the limit before
 * tags are shown or clicked, because setTags calls bindTags, which reads the list, and each click
 * reads the container. setTags builds one chip per string, and bindTags marks a chip selected when
 * its text is in the shared list. A click toggles the chip and adds its text to, or removes it
 * from, both the list and the container. Each chip holds its state twice, as the view's selected
 * flag and as a Boolean view tag.
 */
package com.meizu.media.music.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.music.widget.TagContainer;
import com.ruiwei.media.music.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class PlaylistTagItem extends LinearLayout{
    private List<String> mTagList;
    private TagContainer mTagContainer;
    private LinkedList<TagTextView> mTextViews;
    private TagSelectListener mTagSelectListener;
    private Context mContext;
    private int mTagLimit;
    private ViewGroup mContainer;

    public PlaylistTagItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView(){
        ViewGroup group = (ViewGroup)LayoutInflater.from(mContext).inflate(
                R.layout.playlist_tag_item, this);
        group.setFocusable(true);
        mContainer = (ViewGroup)group.findViewById(R.id.tag_group);
        mTextViews = new LinkedList<>();
    }

    public void setTags(List<String> tags){
        // Old chips are removed from both the container view and mTextViews, so the two stay in
        // step with the new tag list.
        mContainer.removeAllViewsInLayout();
        mTextViews.clear();
        int length = tags.size();
        for (int i=0; i<length; i++){
            TagTextView textView = (TagTextView)LayoutInflater.from(mContext).inflate(R.layout.tag_textview2, null);
            // The click listener is set on the inner tag_text view, so in onClick v is that
            // TextView, whose tag holds the Boolean written through TagTextView.setTag.
            initTextView((TextView) textView.findViewById(R.id.tag_text));
            textView.setText(tags.get(i));
            mContainer.addView(textView);
            mTextViews.addLast(textView);
        }
        bindTags();
    }

    public void bindTags(){
        // The shared list is copied into a set so each chip's membership check is a hash lookup;
        // duplicate entries in the list collapse into one.
        HashSet<String> set = new HashSet<>();
        for (String text : mTagList){
            set.add(text);
        }

        int length = mTextViews.size();
        for (int i=0; i<length; i++){
            TagTextView textView = mTextViews.get(i);
            if (set.contains(textView.getText())){
                textView.setSelected(true);
                textView.setTag(true);
            }else {
                textView.setSelected(false);
                textView.setTag(false);
            }
        }
    }

    private void initTextView(TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must already be a Boolean, which bindTags sets on every chip; a click
                // before binding would fail to unbox.
                boolean tag = (boolean) v.getTag();
                // A click on an unselected chip whose text the container already holds is ignored,
                // and the listener is not notified.
                if (!tag){
                    String text = ((TextView)v).getText().toString();
                    if (mTagContainer.checkTagExist(text)){
                        return;
                    }
                }
                String text = ((TextView)v).getText().toString();
                // A selected chip is deselected only when the shared list is non-empty; with an
                // empty list the click falls through to the adding branch.
                if (tag && mTagList.size() > 0){
                    v.setSelected(false);
                    v.setTag(false);
                    if (mTagList.contains(text))
                        mTagList.remove(text);
                    if (mTagContainer.checkTagExist(text)){
                        mTagContainer.removeTag(text);
                    }
                }else if (mTagContainer.getTagCount() < mTagLimit){
                    v.setSelected(true);
                    v.setTag(true);
                    if (!mTagList.contains(text))
                        mTagList.add(text);
                    if (!mTagContainer.checkTagExist(text)){
                        mTagContainer.addTag(text);
                    }
                }
                // Fires after every click that passes the first check, whether or not anything
                // changed.
                if (mTagSelectListener != null)
                    mTagSelectListener.onTagClick();
            }
        });
    }

    public void setHeaderText(String text){
        // A null text hides the title with GONE.
        TextView textView = (TextView)this.findViewById(R.id.tag_title);
        if (text != null){
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }else
            textView.setVisibility(GONE);
    }

    public void setListener(TagSelectListener selectListener){
        mTagSelectListener = selectListener;
    }

    public void setSharedList(List<String> tagList){
        mTagList = tagList;
    }

    public void setTagLimit(int limit){
        mTagLimit = limit;
    }

    public void setContainer(TagContainer container){
        mTagContainer = container;
    }

    /**
     * Chip wrapper that forwards text, tag, selection and click listener to its tag_text child,
     * which is found in onFinishInflate. These calls need the view to have been built by
     * inflation, because the plain constructors leave that child null.
     */
    public static class TagTextView extends LinearLayout{
        private TextView mTextView;
        public TagTextView(Context context) {
            super(context);
        }

        public Object getText() {
            return mTextView.getText();
        }

        public void setText(String text) {
            mTextView.setText(text);
        }

        @Override
        public void setTag(Object tag) {
            mTextView.setTag(tag);
        }

        @Override
        public void setSelected(boolean selected) {
            mTextView.setSelected(selected);
        }

        public TagTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            mTextView = (TextView) findViewById(R.id.tag_text);
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            mTextView.setOnClickListener(l);
        }
    }

    public interface TagSelectListener{
        void onTagClick();
    }
}
