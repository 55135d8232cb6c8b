/*
 * Stand-in for the support library's LinearLayoutManager: it only holds the orientation that
 * RecyclerView lays its rows out in (field i; b(int) sets it, 1 being horizontal as WebviewActivity calls it).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    public int i = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void b(int orientation) {
        i = orientation;
    }
}
