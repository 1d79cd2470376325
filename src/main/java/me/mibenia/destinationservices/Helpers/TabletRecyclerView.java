/*
 * Forces the list's height to 9/16 of its measured width (0.5625 = 9/16), whatever height the
 * parent asked for; for example a 1280 px width gives a 720 px height.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class TabletRecyclerView extends RecyclerView {

    public TabletRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set fixed space to height
        int width = getMeasuredWidth();
        float HEIGHT_MULTIPLIER = 0.5625f;
        int height = Math.round(HEIGHT_MULTIPLIER * width);
        setMeasuredDimension(width, height);
    }

}
