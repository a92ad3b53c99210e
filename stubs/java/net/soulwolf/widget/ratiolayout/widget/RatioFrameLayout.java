// Stand-in for the RatioLayout library, which no registry serves (README: Stand-ins).
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the RatioLayout library (not served by any registry): a FrameLayout for layouts.
 */
public class RatioFrameLayout extends FrameLayout {
    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
