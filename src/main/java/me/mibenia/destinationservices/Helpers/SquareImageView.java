/*
 * An image view whose measured height is always set equal to its measured width, which makes it
 * square at whatever width the layout gives it.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so getMeasuredWidth returns the resolved width. The height spec is then
        // ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Snap to width
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
