/*
 * An image view measured as a square sized from the screen width, ignoring both measure specs. It
 * is half the screen width in portrait, and half of 70% of the width in landscape.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageViewChat extends AppCompatImageView {


    public SquareImageViewChat(Context context) {
        super(context);
    }

    public SquareImageViewChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // In landscape the usable width is 70% of the screen, and integer division truncates. For
        // example, 2000 px gives 2000 − 600 = 1400.
        int width = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? metrics.widthPixels - ((30*metrics.widthPixels)/100) : metrics.widthPixels;

        // Half the usable width, for example 1400 / 2 = 700 px per side, or 540 px on a 1080 px
        // portrait screen.
        int newSize = ((width)/2);

        //Snap to width
        setMeasuredDimension((newSize), (newSize));
    }
}
