/*
 * Shows a two-entry music manager menu whose title line also serves as a live scan status display.
 * A click on the scan entry starts the shared MusicScanner, and a click on the filter entry opens
 * FilterFileFragment; each click records a usage event. The fragment registers scanListener with
 * the scanner when its view is built and removes it when the view is destroyed, so scanner
 * callbacks reach it only between those two calls. Scanner callbacks become title text in three
 * steps: a percent while scanning, then a total and new-song count that a background task works
 * out from scanStartCount, then the default title again two seconds later. Every title write goes
 * through setScanStatusText or setScanStatusSpan, which move the work to the main thread.
 */
package com.meizu.media.music.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.feature.scan.MusicScanner;
import com.meizu.media.music.fragment.base.BaseFragment;
import com.meizu.media.music.fragment.local.FilterFileFragment;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.media.musicuxip.UsageStats;
import com.ruiwei.media.music.R;

public class LocalMusicManagerFragment extends BaseFragment {
    private TextView titleView;
    private View filterFileView;

    /**
     * Both tasks are cancelled with interruption in onDestroyView and then cleared; scanTask is
     * skipped there if it is already cancelled, while loadTask is cancelled whenever it is set.
     */
    public AsyncTask loadTask;
    public AsyncTask scanTask;
    // The song count when the scan started, against which its new songs are counted.
    private int scanStartCount;

    /**
     * Routes clicks by view id, so one listener serves both menu entries wired in onCreateView;
     * any other id does nothing.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.menu_scan:
                    startLocalScan();
                    break;
                case R.id.menu_filter_file:
                    openFilterFile();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.music_manager_menu_layout, null);
        filterFileView = v.findViewById(R.id.menu_filter_file);
        filterFileView.setOnClickListener(menuClickListener);
        v.findViewById(R.id.menu_scan).setOnClickListener(menuClickListener);
        titleView = (TextView) v.findViewById(R.id.title_scan);

        // Must stay paired with the removeListener call in onDestroyView, since the scanner is a
        // shared singleton that outlives this view.
        MusicScanner.getInstance().addListener(scanListener);
        return v;
    }

    public void openFilterFile() {
        FragmentContainerActivity.launchFragment(getActivity(), FilterFileFragment.class, null);
        UsageStats.recordEvent(this, "filterFile", null);
    }
    public void startLocalScan() {
        MusicScanner.getInstance().startScan(AppContextHolder.context);
        UsageStats.recordEvent(this, "scanLocal", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener first stops scan callbacks from writing status text while the view
        // is being torn down.
        MusicScanner.getInstance().removeListener(scanListener);
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
            scanTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_music_manager);
    }

    MusicScanner.ScanListener scanListener = new MusicScanner.ScanListener() {
        // Taken from the application context when the fragment is constructed, so percent text
        // does not depend on an attached activity, unlike updateScanCount.
        private Resources resources = AppContextHolder.context.getResources();
        @Override
        public void onStateChanged(int state) {
            // State 1 takes the song count before the scan and shows 0%, state 3 starts the song
            // count, and every other state leaves the text alone.
            switch (state) {
                case 1:
                    scanStartCount = QueryManager.getInstance().getSongCount();
                    setScanStatusText(resources.getString(R.string.music_scan) + " 0%");
                    break;
                case 3:
                    startScanCount();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int progress) {
            setScanStatusText(resources.getString(R.string.music_scan) + " " + progress + "%");
        }
    };

    /**
     * Counts songs off the main thread once the scanner reports state 3, then shows the result.
     * Example: scanStartCount 100 and a new count of 115 give {115, 15}, which selects the
     * highlighted message; a new count of 100 or less gives a difference of 0 or below, which
     * selects the zero message with the total.
     */
    public void startScanCount() {
        new AsyncTask<Void, Void, int[]>() {
            @Override
            protected int[] doInBackground(Void... voids) {
                int newCount = QueryManager.getInstance().getSongCount();
                // Result layout: [0] is the total song count and [1] is the difference from the
                // count before the scan.
                return new int[]{newCount, newCount - scanStartCount};
            }

            @Override
            protected void onPostExecute(int[] result) {
                updateScanCount(result);
            }

            protected void updateScanCount(final int[] count) {
                int allSongCount = count[0];
                int newSongCount = count[1];
                Resources resources;
                Activity activity = getActivity();
                // The task can finish after the fragment has left its activity; in that case no
                // message is shown and no title restore is scheduled.
                if (activity == null) {
                    return;
                } else {
                    resources = activity.getResources();
                }
                if (newSongCount > 0) {
                    // the '*' in the template marks where the new song count goes; it is highlighted in red
                    String songCount = resources.getString(R.string.music_scan_count_other, allSongCount);
                    // The index is taken before the replacement, and the digits start at that same
                    // index, so with a single '*' the span covers exactly those digits: a '*' at
                    // index 10 and 15 new songs colors indices 10 and 11.
                    int indext = songCount.lastIndexOf("*");
                    String countFinal = songCount.replace("*", newSongCount + "");

                    // The plain text is posted first and the spanned text after it, so the colored
                    // version is what stays on screen; setScanStatusSpan has no equality check, so
                    // it replaces the plain text even when the characters match.
                    setScanStatusText(countFinal);

                    SpannableStringBuilder sp = new SpannableStringBuilder(countFinal);
                    sp.setSpan(new ForegroundColorSpan(0xffff0000), indext, indext + String.valueOf(newSongCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setScanStatusSpan(sp);
                } else {
                    String countFinal = resources.getString(R.string.music_scan_count_zero, allSongCount);
                    setScanStatusText(countFinal);
                }

                // restore the default title after two seconds
                final String title = resources.getString(R.string.scan_music_title);
                // Runs after either message; 2000 ms later the default title returns, written only
                // if the current text differs.
                ThreadUtils.postDelayed(new Runnable() {
                    public void run() {
                        if (titleView == null) {
                            return;
                        }
                        if(!CommonUtils.isEqual(titleView.getText(), title)) {
                            titleView.setText(title);
                        }

                    }
                }, 2000);
            }
        }.execute();
    }

    /**
     * Sets styled text on the main thread; titleView is checked before posting and again inside
     * the runnable, which may run later.
     */
    public void setScanStatusSpan(final SpannableStringBuilder spanText) {
        if (titleView == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (titleView == null) {
                    return;
                }
                titleView.setText(spanText);
            }
        });
    }

    public void setScanStatusText(final String text) {
        if (titleView == null) {
            return;
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (titleView == null) {
                    return;
                }
                // Skipping identical text avoids resetting the view when the same progress value
                // arrives again.
                if(!CommonUtils.isEqual(titleView.getText(), text)) {
                    titleView.setText(text);
                }
            }
        });
    }

}
