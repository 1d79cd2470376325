/*
 * Snaps a RecyclerView so the item nearest its leading edge lines up with the start padding,
 * rather than the centre as LinearSnapHelper would. For a LinearLayoutManager, findSnapView picks
 * that item. calculateDistanceToFinalSnap measures how far it sits from the start, and
 * findTargetSnapPosition reuses the same pick for flings. Orientation helpers are created lazily
 * and cached in the two fields.
 */
package me.mibenia.destinationservices.Helpers;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class StartSnapHelper extends LinearSnapHelper {
    /**
     * Cached per axis by the getters at the end of the class; each helper is bound to the layout
     * manager passed on its first use.
     */
    private OrientationHelper mVerticalHelper, mHorizontalHelper;

    /**
     * Fling velocity is ignored: the target is the item findSnapView picks at the current scroll
     * offset, or NO_POSITION when it picks none.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Without a scroll vector there is no fling target.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return RecyclerView.NO_POSITION;
        }
        int position = layoutManager.getPosition(snapView);
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        return position;
    }

    @Override
    public void attachToRecyclerView(RecyclerView view) throws IllegalStateException {
        super.attachToRecyclerView(view);
    }

    /**
     * Example: a horizontal list with 16 px start padding and the target's decorated start at 130
     * px gives out = {114, 0}, so the list scrolls 114 px forward; a negative value scrolls back.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally())
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        else
            out[0] = 0;

        if (layoutManager.canScrollVertically())
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        else
            out[1] = 0;

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally())
                return getStartView(layoutManager, getHorizontalHelper(layoutManager));
            else
                return getStartView(layoutManager, getVerticalHelper(layoutManager));
        } else
            return super.findSnapView(layoutManager);
    }

    private int distanceToStart(View targetView, OrientationHelper longAxisHelper) {
        return longAxisHelper.getDecoratedStart(targetView) - longAxisHelper.getStartAfterPadding();
    }

    private View getStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper longAxisHelper) {

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChild = linearLayoutManager.findFirstVisibleItemPosition();

            // Once the last item is fully visible no view is returned, so no snap happens and the
            // list can rest at its end instead of being pulled back.
            boolean isLastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;
            if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstChild);
            // The first visible item is kept while its end lies at or past half its own size.
            // Example: a 400 px item whose end is at 250 (250 >= 200) is kept; with its end at 150
            // the next item, firstChild + 1, is picked instead.
            if (longAxisHelper.getDecoratedEnd(child) >= longAxisHelper.getDecoratedMeasurement(child) / 2
                    && longAxisHelper.getDecoratedEnd(child) > 0) {
                return child;
            } else {

                if (linearLayoutManager.findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }
        } else {
            return super.findSnapView(layoutManager);
        }

    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

}
