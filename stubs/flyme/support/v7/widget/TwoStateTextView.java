package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stands in for the maker's UI library: a mark beside the multi-choice title, selected while the count is above 0 (the title shows the count). */
public class TwoStateTextView extends TextView {
    public TwoStateTextView(Context context) {
        super(context);
    }

    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedCount(int count) {
        setSelected(count > 0);
    }
}
