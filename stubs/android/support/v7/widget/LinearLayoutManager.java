/*
 * Stand-in for the support library's LinearLayoutManager: it only holds the orientation that
 * RecyclerView lays its rows out in (setOrientation, getOrientation).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    /**
     * In the library, VERTICAL is 1 and HORIZONTAL is 0.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
