/*
 * EditText whose getFilterText returns the text trimmed at both ends, with each run of newlines
 * collapsed to one; for example, "  a\n\n\nb " gives "a\nb".
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class FilterEditText extends AppCompatEditText {
    public FilterEditText(Context context) {
        super(context);
    }

    public FilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getFilterText(){
        String text = super.getText().toString().trim();
        text = text.replaceAll("\n+", "\n");
        return text;
    }
}
