package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stands in for the maker's UI library: the multi-choice title bar, a title and "select all". */
public class MultiChoiceView extends LinearLayout {
    private final TextView title;
    private final TextView selectAll;

    public MultiChoiceView(Context context) {
        this(context, null);
    }

    public MultiChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        selectAll = new TextView(context);
        selectAll.setText(android.R.string.selectAll);
        addView(selectAll);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setOnSelectAllItemClickListener(OnClickListener listener) {
        selectAll.setOnClickListener(listener);
    }
}
