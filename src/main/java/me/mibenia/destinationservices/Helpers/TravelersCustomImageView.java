/*
 * Image view that keeps the width its parent gives it and replaces the measured height with 9/16
 * of that width, ignoring heightMeasureSpec.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TravelersCustomImageView extends AppCompatImageView {


    public TravelersCustomImageView(Context context) {
        super(context);
    }

    public TravelersCustomImageView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public TravelersCustomImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set fixed space to height
        int width = getMeasuredWidth();
        float HEIGHT_MULTIPLIER = 0.5625f;
        // Math.round rounds to the nearest pixel: a 1000 px width gives 562.5, stored as 563.
        int height = Math.round(HEIGHT_MULTIPLIER * width);
        setMeasuredDimension(width, height);
    }

}
