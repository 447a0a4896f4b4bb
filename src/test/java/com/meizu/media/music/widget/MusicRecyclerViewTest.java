/*
 * Lays out a MusicRecyclerView with three 50 px rows in a 200 by 300 box and sends it down/up
 * taps. It checks that the item click listener fires only when a tap lands inside the rectangle
 * that a row returns from adjustItemSelectionArea. The adapter gives row n the id 100 + n, so each
 * click is recorded as position:id.
 */
package com.meizu.media.music.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.music.adapter.holder.ItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.widget.RecyclerView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicRecyclerViewTest {

    /** A 50px row whose selection area is its left half. */
    static class Row extends View implements MusicRecyclerView.ItemSelectionAreaAdjuster {
        Row(Context context) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }

        @Override
        public Rect adjustItemSelectionArea() {
            // The rectangle is in parent coordinates: the second row, laid out at top 50 in a 200
            // px wide list, gives left 0, top 50, right 100, bottom 100.
            return new Rect(getLeft(), getTop(), getLeft() + getWidth() / 2, getBottom());
        }
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The up event follows the down 50 ms later at the same point, with no movement between
        // them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapReachesTheItemListenerOnlyInsideTheRowsSelectionArea() {
        Context context = RuntimeEnvironment.getApplication();
        MusicRecyclerView list = new MusicRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(new Row(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public long getItemId(int position) {
                // Ids are offset from positions so that the recorded id cannot be mistaken for the
                // position.
                return 100 + position;
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        final List<String> clicks = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position + ":" + id));
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // An explicit measure and layout give the rows real bounds without attaching the list to a
        // window.
        list.layout(0, 0, 200, 300);

        // y 75 falls in the second row (50 to 100). At x 150 the tap is in its right half, outside
        // the area, while at x 50 it is inside, so only the second tap records 1:101.
        tap(list, 150, 75);
        tap(list, 50, 75);

        assertEquals(List.of("1:101"), clicks);
    }
}
