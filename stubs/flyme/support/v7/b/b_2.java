package flyme.support.v7.b;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/** Stands in for the maker's UI library: its ripple drawable, the platform's, in the theme's highlight colour. */
public class b_2 extends RippleDrawable {
    public b_2(View view, int rippleStyleAttr) {
        super(highlight(view), null, null);
    }

    private static ColorStateList highlight(View view) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
        ColorStateList color = a.getColorStateList(0);
        a.recycle();
        return color != null ? color : ColorStateList.valueOf(0x33000000);
    }
}
