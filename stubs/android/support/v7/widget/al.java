/*
 * Stand-in for the support library's DividerItemDecoration (obfuscated al): the theme's list
 * divider, drawn by the RecyclerView stand-in between its rows.
 */
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class al {
    final Drawable divider;

    public al(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }
}
