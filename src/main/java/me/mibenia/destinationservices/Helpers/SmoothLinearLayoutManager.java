/*
 * Makes smoothScrollToPosition glide at a fixed 500 ms per inch, so scroll time follows physical
 * distance on any screen density. Direction comes from the manager's own orientation and
 * reverseLayout.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothLinearLayoutManager extends LinearLayoutManager {
    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(view.getContext()){
            private static final float MILLISECONDS_PER_INCH = 500f;
            @Override
            protected float calculateSpeedPerPixel (DisplayMetrics displayMetrics) {
                // Gives milliseconds per pixel. At 320 dpi that is 500 / 320 = 1.5625, so 1000 px
                // takes about 1.56 s.
                return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager, which computes the direction toward the target
                // from its orientation and layout direction.
                return SmoothLinearLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
