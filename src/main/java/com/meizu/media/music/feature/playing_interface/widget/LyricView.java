/*
 * Shows timed lyrics in a list that follows playback: the current line is highlighted and scrolled
 * to the middle, a finger drag lets the user pick a line and seek to it, and a long press starts
 * multi-select for exporting lines. The view builds the layout and makes one inner adapter the
 * list's adapter and its scroll, click, key and multi-choice listener, so all playback, scroll and
 * selection state lives in that adapter. Callers pass content with setLyricContent, then time with
 * setProgress and setOffset, which feed findPlayingIndex. Empty header and footer rows let end
 * lines reach the centre, so list positions are adapter positions plus one.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.ListDataAdapter;
import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.widget.lyric.LrcCell;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends FrameLayout implements LyricViewContract {
    /**
     * May be null; each call site checks it before firing tap, seek or action-mode events.
     */
    private LyricViewContract.UserActionListener userActionListener;
    private ListView lyricList;
    private LyricAdapter adapter;
    private View headerView;
    private View footerView;
    private View userScrollBar;
    private ImageView seekImage;
    private View dividerLine;
    private TextView selectAllButton;
    private TextView userScrollTime;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Last content set; compared with equals so passing equal content again keeps the selection
     * and scroll.
     */
    private LrcContent lrcContent;
    private float downX, downY;
    /**
     * True only when the last line has a time above zero; while false, scroll events are ignored
     * and findPlayingIndex returns -1.
     */
    private boolean hasLyric = false;
    private @ColorInt int highlightColor;
    private @ColorInt int normalColor;
    /**
     * Reads and writes the outer view's fields directly, so it cannot be used apart from this
     * view.
     */
    private class LyricAdapter extends ListDataAdapter<LrcCell> implements OnClickListener,
            OnKeyListener, AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener {
        /**
         * scrollBaseOffset is added to playback time before lookup and subtracted again when
         * showing a line's time; visibleIndex is the adapter position under the view's centre.
         */
        private int scrollBaseOffset, progressTime, visibleIndex; //scrolling index
        /**
         * -1 means no line.
         */
        private int playingIndex = -1, highlightIndex = -1;
        private ActionMode actionMode;
        /**
         * Built once and reused so removeCallbacks can cancel a pending resume by identity.
         */
        private Runnable resumeTask;

        /**
         * While either flag is set, playback still updates playingIndex but neither the highlight
         * nor the scroll follows it.
         */
        private boolean userScrolling = false, inMultiChoice = false;

        public LyricAdapter(Context context) {
            super(context,null);
        }

        /**
         * After the delay, ends selection and the drag state and jumps back to the playing line;
         * used 1500 ms after a drag settles and 500 ms after selection ends.
         */
        private void scheduleResume(long delay) {
            if (resumeTask == null) {
                resumeTask = new Runnable() {
                    @Override
                    public void run() {
                        stopActionMode();
                        hideSeekBar();
                        setHighlightIndex(playingIndex);
                        scrollToPlaying();
                    }
                };
            }
            lyricList.postDelayed(resumeTask, delay);
        }

        private void startActionMode(ActionMode mode) {
            // Cancels any pending resume, which would otherwise end the new selection.
            lyricList.removeCallbacks(resumeTask);
            hideSeekBar();
            inMultiChoice = true;
            actionMode = mode;
            selectAllButton.setVisibility(VISIBLE);
            if (userActionListener != null) {
                userActionListener.onActionModeChanged(true);
            }
        }

        private void stopActionMode() {
            actionMode = null;
            inMultiChoice = false;
            selectAllButton.setVisibility(GONE);
            if (userActionListener != null) {
                userActionListener.onActionModeChanged(false);
            }
        }

        private void showSeekBar() {
            lyricList.removeCallbacks(resumeTask);
            userScrolling = true;
            userScrollBar.setVisibility(VISIBLE);
        }

        private void hideSeekBar() {
            userScrollBar.setVisibility(GONE);
            userScrolling = false;
        }

        private void setHighlightIndex(int index) {
            if (highlightIndex != index) {
                highlightIndex = index;
                notifyDataSetChanged();
            }
        }

        private void scrollToPlaying() {
            if (playingIndex == -1) return;
            // Jumps instantly when the target is more than two lines from the centre line,
            // animates for 300 ms otherwise; e.g. visible 10, playing 11 gives 300.
            int duration = Math.abs(visibleIndex - playingIndex) > 2 ? 0 : 300;
            // Adds one to skip the header row and places the row's top 19 dp above the vertical
            // middle.
            lyricList.smoothScrollToPositionFromTop(playingIndex + 1,
                    getHeight() / 2 - MusicTools.dipToPx(19), duration);
        }

        /**
         * Returns the last line whose time is at or before the given time, or -1 when the time
         * precedes the first line. The search starts at the current playing line when the time has
         * not moved before it. E.g. lines at 0, 5000 and 9000 with time 6000: index 2 is the first
         * later line, so 1 is returned.
         */
        private int findPlayingIndex(int time) {
            if (!hasLyric) return -1;
            int startSearchIndex = 0;
            if (playingIndex >= 0 && playingIndex < getCount()) {
                LrcCell lrcCell = getItem(playingIndex);
                if (lrcCell != null && time >= lrcCell.getTime()) {
                    startSearchIndex = playingIndex;
                }
            }
            for (int i = startSearchIndex; i < getCount(); i++) {
                LrcCell lrcCell = getItem(i);
                if (lrcCell != null && time < lrcCell.getTime()) {
                    return i - 1;
                }
            }
            // Time at or past the last line's start selects the last line; an empty list gives -1.
            return getCount() - 1;
        }

        public void setProgress(int time) {
            progressTime = time;
            updatePlayingIndex(progressTime + scrollBaseOffset);
        }

        public void updateOffset(int offset) {
            scrollBaseOffset = offset;
            updatePlayingIndex(progressTime + scrollBaseOffset);
        }

        private void updatePlayingIndex(int time) {
            playingIndex = findPlayingIndex(time);
            if (!userScrolling && !inMultiChoice) {
                setHighlightIndex(playingIndex);
                scrollToPlaying();
            }
        }

        @Override
        protected void bindView(View v, Context context, int position, LrcCell lrcCell) {
            // The position tag is what findCenterItem reads; header and footer rows carry no
            // Integer tag and are skipped there.
            v.setTag(position);
            TextView textView = ViewUtils.findView(v, R.id.item_text);
            if (Utils.isEmpty(lrcCell.getData())) {
                textView.setText("-");
            } else {
                textView.setText(lrcCell.getData());
            }
            ImageView checkView = ViewUtils.findView(v, R.id.check_img);
            if (inMultiChoice) {
                checkView.setVisibility(VISIBLE);
                // List positions include the header row, hence the plus one.
                boolean checked = lyricList.isItemChecked(position + 1);
                textView.setTextColor(checked ? highlightColor : normalColor);
                checkView.setImageResource(checked ? R.drawable.lrc_checked_bg : R.drawable.lrc_check_disable_bg);
                checkView.setColorFilter(checked ? highlightColor : normalColor);

            } else {
                checkView.setVisibility(GONE);
                // Outside selection, only the highlighted line gets the highlight colour.
                textView.setTextColor(highlightIndex == position ? highlightColor : normalColor);
            }
        }

        @Override
        protected View newView(Context context, int position, List<LrcCell> data) {
            return LayoutInflater.from(mContext)
                    .inflate(R.layout.lrc_item, null);
        }

        @Override
        public void onScrollStateChanged(final AbsListView view,
                                         final int scrollState) {
            if (!hasLyric || inMultiChoice) return;
            // A finger drag shows the seek bar and cancels any pending resume; once a user drag
            // settles, following playback resumes after 1.5 s unless another drag starts first.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                showSeekBar();
            } else if (userScrolling &&
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                scheduleResume(1500L);
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
            if (!hasLyric || inMultiChoice) return;
            visibleIndex = findCenterItem(view, firstVisibleItem, visibleItemCount);
            // During a drag, the line under the centre is highlighted and its time is shown.
            if (userScrolling) {
                setHighlightIndex(visibleIndex);
                LrcCell lrcCell = getItem(visibleIndex);
                if (lrcCell != null) {
                    String time = MusicTools.makeTimeString(
                            (lrcCell.getTime() - scrollBaseOffset) / 1000, false);
                    userScrollTime.setText(time);
                } else {
                    userScrollTime.setText(null);
                }
            }
        }

        /**
         * Tests which visible child holds the centre of the visible rect and returns that child's
         * tag; when none does, such as over the header, footer or a gap, the previous visibleIndex
         * is kept.
         */
        private int findCenterItem(final AbsListView view, final int firstVisibleItem,
                                   final int visibleItemCount) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            int x = rect.centerX(), y = rect.centerY();
            for (int i = 0; i < visibleItemCount; i++) {
                View child = view.getChildAt(i);
                if (child.getTag() instanceof Integer) {
                    child.getGlobalVisibleRect(rect);
                    if (rect.contains(x, y)) {
                        return (int) child.getTag();
                    }
                }
            }
            return visibleIndex;
        }

        private void selectAllItems() {
            int count = lyricList.getCount();
            // Positions 1 to count minus 2 cover every lyric row but not the header and footer;
            // rows already checked are skipped.
            for (int i = 1; i < count - 1; i++) {
                if (!lyricList.isItemChecked(i)) {
                    lyricList.setItemChecked(i, true);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v == userScrollBar) {
                // With no highlighted line the cell is null and the start time falls back to 0.
                LrcCell lrcCell = getItem(highlightIndex);
                int offsetTime = lrcCell != null ? lrcCell.getTime() : 0;
                // Seeks 100 ms before the highlighted line with the offset removed; e.g. a line at
                // 20000 with offset 500 gives 19400.
                int time = offsetTime - 100 - scrollBaseOffset;
                setProgress(time);
                if (userActionListener != null) {
                    userActionListener.onSeek(time);
                }
                // Replaces any pending resume with one that fires after 500 ms.
                lyricList.removeCallbacks(resumeTask);
                lyricList.postDelayed(resumeTask, 500L);
            } else if (v == selectAllButton) {
                // When every line is already checked, tapping the button ends selection instead.
                if (lyricList.getCheckedItemCount() == getCount()) { //check all item
                    actionMode.finish();
                } else {
                    selectAllItems();
                }
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Selection starts only when there is more than one line; returning false cancels the
            // action mode.
            if (getCount() > 1) {
                startActionMode(mode);
                return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int i, long l, boolean b) {
            // Ends selection when nothing is left checked; otherwise the button shows "All" or the
            // count, and rows rebind so checks and colours update.
            int checkedCount = lyricList.getCheckedItemCount();
            if (checkedCount == 0) {
                actionMode.finish();
            } else if (checkedCount == getCount()) {
                selectAllButton.setText("All");
            } else {
                selectAllButton.setText(String.valueOf(checkedCount));
            }
            notifyDataSetChanged();
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            stopActionMode();
            // Exiting selection returns to the playing line after half a second.
            scheduleResume(500L);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Releasing Back during selection ends it and consumes the key; otherwise the key is
            // passed on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (actionMode != null) {
                    actionMode.finish();
                    return true;
                }
            }
            return false;
        }
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Children must be looked up before the adapter and colour setters below, which use them.
        LayoutInflater.from(context).inflate(R.layout.lyricview_widget_layout, this);
        lyricList = ViewUtils.findView(this, R.id.lyric_listview);
        userScrollBar = ViewUtils.findView(this, R.id.user_scroll_bar);
        seekImage = ViewUtils.findView(this, R.id.seekto_img);
        dividerLine = ViewUtils.findView(this, R.id.divider_line);
        userScrollTime = ViewUtils.findView(this, R.id.user_scroll_time);
        selectAllButton = ViewUtils.findView(this, R.id.select_all);
        // Fixed tint on the select-all button's background, independent of the colour setters.
        selectAllButton.getBackground().setColorFilter(0xffd33d2a, PorterDuff.Mode.SRC_ATOP);
        //no lyric view
        View noLyricView = ViewUtils.findView(this, R.id.lyric_empty_container);
        noLyricView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userActionListener != null) {
                    userActionListener.onTap();
                }
            }
        });
        emptyIcon = ViewUtils.findView(noLyricView, R.id.lyric_empty_icon);
        emptyIcon.setVisibility(GONE);
        emptyText = ViewUtils.findView(noLyricView, R.id.lyric_empty_text);
        emptyText.setText(R.string.no_lyc_title);

        adapter = new LyricAdapter(context);
        lyricList.setDividerHeight(0);
        lyricList.setAdapter(adapter);
        lyricList.setOnScrollListener(adapter);
        //setup empty lyric
        lyricList.setEmptyView(noLyricView);
        //something for multi choice
        lyricList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lyricList.setMultiChoiceModeListener(adapter);
        lyricList.setOnKeyListener(adapter);
        //add header and footer for centered view
        headerView = new View(context);
        // Spacer rows are not selectable; their heights are set in onMeasure.
        lyricList.addHeaderView(headerView, null, false);
        footerView = new View(context);
        lyricList.addFooterView(footerView, null, false);
        lyricList.setVerticalFadingEdgeEnabled(true);
        userScrollBar.setOnClickListener(adapter);
        selectAllButton.setOnClickListener(adapter);
        // Must come after the adapter is created, since both setters call notifyDataSetChanged on
        // it.
        setHighlightColor(LyricPageView.highlightColor);
        setNormalColor(LyricPageView.normalColor);
        lyricList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTap(event) && userActionListener != null) {
                    userActionListener.onTap();
                }
                // Always returns false so the list still scrolls and handles long presses.
                return false;
            }
        });
    }

    /**
     * Header and footer each take half the measured height so the first and last lines can scroll
     * to the centre; e.g. 800 px gives 400 each, and the fading edge covers half the list.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(0, 0);
        }
        layoutParams.height = getMeasuredHeight() / 2;
        headerView.setLayoutParams(layoutParams);
        layoutParams = footerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(0, 0);
        }
        layoutParams.height = getMeasuredHeight() / 2;
        footerView.setLayoutParams(layoutParams);
        lyricList.setFadingEdgeLength(lyricList.getMeasuredHeight() / 2);
    }

    /**
     * A tap is an up event within 300 ms of its down at exactly the same coordinates; nothing
     * counts as a tap during selection.
     */
    private boolean isTap(MotionEvent motionEvent) {
        if (adapter.inMultiChoice) return false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            downX = motionEvent.getX();
            downY = motionEvent.getY();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            long duration = motionEvent.getEventTime() - motionEvent.getDownTime();
            if (duration < 300 && motionEvent.getX() == downX
                    && motionEvent.getY() == downY) {
                return true;
            }
        }
        return false;
    }

    /**
     * New content ends any selection before reloading; null content leaves hasLyric false.
     * hasLyric is recomputed on every call.
     */
    public void setLyricContent(LrcContent lrcContent) {
        if (this.lrcContent == null || !this.lrcContent.equals(lrcContent)) {
            exitActionMode();
            adapter.setData(lrcContent);
            this.lrcContent = lrcContent;
        }
        hasLyric = hasTimedLyric(this.lrcContent);
    }

    public ListView getLyricList() {
        return lyricList;
    }

    /**
     * Returns whether a selection was active; finishing it runs onDestroyActionMode, which
     * schedules a resume.
     */
    public boolean exitActionMode() {
        if (adapter.actionMode != null) {
            adapter.actionMode.finish();
            return true;
        }
        return false;
    }

    /**
     * Only the last line is checked; lines that all have time 0, as in untimed text, give false.
     */
    private boolean hasTimedLyric(LrcContent content) {
        if (content != null && content.size() > 0) {
           LrcCell cell = content.get(content.size() - 1);
            if (cell != null && cell.getTime() > 0) {
                return true;
            }
        }
        return false;
    }

    public void setProgress(int time) {
        adapter.setProgress(time);
    }

    public void setOffset(int offset) {
        adapter.updateOffset(offset);
    }

    public void setHighlightColor(@ColorInt int color) {
        highlightColor = color;
        adapter.notifyDataSetChanged();
    }

    /**
     * Besides list rows, tints the time label, divider, seek icon and empty-state icon and text.
     */
    public void setNormalColor(@ColorInt int color) {
        userScrollTime.setTextColor(color);
        dividerLine.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekImage.setColorFilter(color);
        emptyIcon.setColorFilter(color);
        emptyText.setTextColor(color);
        normalColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setUserActionListener(UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    /**
     * Collects checked lines in list order, using an empty string for lines with no text, then
     * ends selection; with no active selection the list is empty.
     */
    public List<String> getSelectedLrc() {
        List<String> selectedLrc = new ArrayList<>();
        //export all the checked lyric
        if (adapter.actionMode != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (lyricList.isItemChecked(i + 1)) {
                    LrcCell lrcCell = adapter.getItem(i);
                    selectedLrc.add(lrcCell != null && lrcCell.getData() != null ? lrcCell.getData() : "");
                }
            }
            adapter.actionMode.finish();
        }
        return selectedLrc;
    }
}
