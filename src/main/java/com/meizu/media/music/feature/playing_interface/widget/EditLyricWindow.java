/*
 * Full-screen popup for shifting lyric timing in 500 ms steps, previewing each change through
 * LyricOffsetListener and saving it only on the done button. offset holds the live value and
 * savedOffset the value to restore: each button updates offset and notifies the listener, and
 * onDismiss reports savedOffset again, so closing by other means reverts the preview while done
 * first copies offset into savedOffset. show loads both from the lyric loader's current result and
 * registers for lyric results on the main thread, and onDismiss unregisters, so onLyricMessage
 * only acts while the window is open.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.LyricUtils;
import com.meizu.media.music.util.ParallelAsyncTask;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditLyricWindow extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {
    private Context context;
    private View contentView;
    private TextView hintText;
    private LyricOffsetListener listener;
    private int savedOffset;
    private int offset;

    public EditLyricWindow(Context context, LyricOffsetListener lyricOffsetListener) {
        // Fills the screen so the empty view around the controls can catch taps and close the
        // window.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.context = context;
        this.listener = lyricOffsetListener;
        contentView = LayoutInflater.from(context).inflate(R.layout.nowplaying_adjust_lyric_layout, null);
        ViewUtils.findView(contentView, R.id.lyric_delay).setOnClickListener(this);
        ViewUtils.findView(contentView, R.id.lyric_reset).setOnClickListener(this);
        ViewUtils.findView(contentView, R.id.lyric_forward).setOnClickListener(this);
        ViewUtils.findView(contentView, R.id.done_adjust).setOnClickListener(this);
        /**
         * 空view点击退出
         */
        ViewUtils.findView(contentView, R.id.empty_view).setOnClickListener(this);
        hintText = (TextView) ViewUtils.findView(contentView, R.id.lyric_edit_hint);
        setContentView(contentView);
        setOutsideTouchable(true);
        setAnimationStyle(com.meizu.media.common.R.style.Animation_Flyme_AppCompat_Overflow_Popup);
        // Focusable lets the window take key input, so the back key dismisses it; every dismissal
        // route runs onDismiss.
        setFocusable(true);
        setOnDismissListener(this);
    }

    /**
     * Every change, including resets and restores, is pushed to the listener for live preview; a
     * null listener just skips the callback.
     */
    private void setOffset(int offset) {
        this.offset = offset;
        if (listener != null) {
            listener.onOffsetChanged(offset);
        }
    }

    private void updateHint(boolean showProgress) {
        // Offsets are milliseconds shown as seconds: forward three times from zero gives 1500 and
        // the ahead hint with 1.5, delay once gives -500 and the delay hint with -0.5. At zero the
        // text depends on showProgress, which only show passes as true.
        String hintStr;
        if (offset > 0) {
            hintStr = MusicTools.getString(R.string.lyric_edit_hint_ahead,
                    offset / 1000d);
        } else if (offset < 0) {
            hintStr = MusicTools.getString(R.string.lyric_edit_hint_delay,
                    offset / 1000d);
        } else {
            if (showProgress) {
                hintStr = MusicTools.getString(R.string.lyric_edit_progress);
            } else {
                hintStr = MusicTools.getString(R.string.lyric_edit_hint);
            }
        }
        hintText.setText(hintStr);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLyricMessage(LyricLoader.LyricResult result) {
        // A result with no lyric resets both values to zero; any unsaved adjustment made before
        // the result arrived is discarded.
        savedOffset = (result.lyric == null ? 0 : result.lyric.getProgress());
        offset = savedOffset;
        updateHint(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyric_delay:
                setOffset(offset - 500);
                updateHint(false);
                break;

            case R.id.lyric_reset:
                setOffset(0);
                updateHint(false);
                break;

            case R.id.lyric_forward:
                setOffset(offset + 500);
                updateHint(false);
                break;

            case R.id.done_adjust:
                // Storing the offset for the playing artist and reloading the lyrics run off the
                // main thread; the window closes at once without waiting.
                new ParallelAsyncTask() {
                    @Override
                    protected void doInBackground() {
                        LyricUtils.updateLyricProgress(context, PlayingStateHelper.getPlayingState().getArtist(), offset);
                        LyricLoader.getInstance().reload();
                    }
                }.execute();
                // Copied before dismiss so onDismiss reports the new offset instead of reverting
                // to the old one.
                savedOffset = offset;
                dismiss();
                break;

            case R.id.empty_view:
                dismiss();
                break;
        }
    }

    public void show() {
        // Starts from zero when the loader holds no lyric.
        savedOffset = 0;
        if (LyricLoader.getInstance().result.lyric != null) {
            savedOffset = LyricLoader.getInstance().result.lyric.getProgress();
        }
        offset = savedOffset;
        // A second call while visible only resets the two offsets; registration and positioning
        // happen once per showing.
        if (isShowing()) {
            return;
        }
        EventBusHelper.register(this);
        updateHint(true);
        // Android Q 及以上关闭裁剪，并按需在底部留出导航栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the window may extend past the screen edge; lifting it by the
            // navigation bar height keeps the controls above a visible bar, and a hidden bar gives
            // zero lift.
            setClippingEnabled(false);
            int bottom = BaseMusicContentActivity.isNavigationBarHidden(context) ? 0 : MusicReflectUtils.getNavigationBarHeight(context);
            showAtLocation(contentView, Gravity.BOTTOM, 0, bottom);
        } else {
            showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onDismiss() {
        // Reports savedOffset so the preview falls back to the last saved value unless done
        // updated it; unregistering stops lyric results reaching a closed window.
        setOffset(savedOffset);
        EventBusHelper.unregister(this);
    }

    /**
     * Receives the offset in milliseconds after every change, including the restore on dismiss.
     */
    public interface LyricOffsetListener {
        void onOffsetChanged(int offset);
    }
}
