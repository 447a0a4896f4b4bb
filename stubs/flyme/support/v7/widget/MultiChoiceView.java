package flyme.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The texts take the bar's text colour, as its back arrow and overflow icon do.
        TypedArray colors = ((View) getParent()).getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        title.setTextColor(colors.getColorStateList(0));
        selectAll.setTextColor(colors.getColorStateList(0));
        colors.recycle();
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setOnSelectAllItemClickListener(OnClickListener listener) {
        selectAll.setOnClickListener(listener);
    }
}
