/*
 * Animates a view's width from a start value to a target by writing the interpolated width into
 * its layout params on each frame and asking for a new layout.
 */
package me.mibenia.destinationservices.Helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CounterAnimation extends Animation {
    private View mView;
    private int mToWidth;
    private int mFromWidth;

    CounterAnimation(View view, int fromWidth, int toWidth) {
        mView = view;
        mFromWidth = fromWidth;
        mToWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Frames stop changing the params once the laid-out width equals the target; for example,
        // going from 100 to 300, time 0.5 gives 200.
        if (mView.getWidth() != mToWidth) {
            mView.getLayoutParams().width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
            mView.requestLayout();
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
