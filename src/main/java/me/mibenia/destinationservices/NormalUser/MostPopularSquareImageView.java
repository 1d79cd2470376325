/*
 * Shows an image as a square whose side equals the measured width. The normal measure pass runs
 * first, then the height is replaced by that width, so a cell measured 120 px wide ends up 120 by
 * 120.
 */
package me.mibenia.destinationservices.NormalUser;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class MostPopularSquareImageView extends AppCompatImageView {

    public MostPopularSquareImageView(@NonNull Context context) {
        super(context);
    }

    public MostPopularSquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MostPopularSquareImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This has to come after super.onMeasure, because getMeasuredWidth only holds a value once
        // the normal pass has run.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width
    }
}
