/*
 * Extends NestedScrollView to report reaching the bottom to an OnBottomReachedListener, which is
 * set, read and cleared through the accessor methods. It also refuses focus-driven scrolling for
 * RecyclerView and MostPopularGridView children.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import me.mibenia.destinationservices.NormalUser.MostPopularGridView;

public class ScrollViewListener extends NestedScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
    OnBottomReachedListener mListener;
    public ScrollViewListener(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public ScrollViewListener(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public ScrollViewListener(Context context) {super(context);}

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The last child is the scrolled content. diff is its bottom minus the bottom of the
        // visible area, for example 2000 − (800 + 1200) = 0.
        View v = getChildAt(getChildCount()-1);
        int diff = (v.getBottom()-(getHeight()+getScrollY()));
        // Only an exact 0 counts as the bottom. When a listener is set, that scroll event skips
        // super.onScrollChanged; without a listener the default handling runs.
        if(diff == 0) {
            if(mListener != null) {
                // Bottom reached: notify the listener instead of the default handling
                mListener.onBottomReached();
                return;
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return mListener;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        mListener = onBottomReachedListener;
    }

    public void removeOnBottomReachedListener() {
        mListener = null;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Returning early skips NestedScrollView's default of scrolling the focused child into
        // view, so the page keeps its position when one of these lists takes focus.
        if (focused instanceof RecyclerView || focused instanceof MostPopularGridView) {
            return;
        } else {
            super.requestChildFocus(child, focused);
        }
    }
}
