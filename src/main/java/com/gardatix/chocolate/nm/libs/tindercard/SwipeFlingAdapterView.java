package com.gardatix.chocolate.nm.libs.tindercard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipecards library's card stack under the name the app uses.
 */
public class SwipeFlingAdapterView extends com.lorentzos.flingswipe.SwipeFlingAdapterView {
    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds nothing; app code names the library's listener through this package.
     */
    public interface OnFlingListener extends com.lorentzos.flingswipe.SwipeFlingAdapterView.onFlingListener {
    }
}
