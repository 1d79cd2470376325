/*
 * Image view whose height always follows its measured width, giving a fixed 16:9 shape.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckInImageView extends AppCompatImageView {
    public CheckInImageView(Context context) {
        super(context);
    }

    public CheckInImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckInImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            int newWidth = getMeasuredWidth();
            // The height is 0.5625 (9/16) of the width, rounded; for example, a width of 1080
            // gives 607.5, which rounds to 608.
            int newHeight = Math.round(newWidth * 0.5625f);
            setMeasuredDimension(newWidth, newHeight);
    }
}
