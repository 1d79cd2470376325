package me.mibenia.destinationservices.NormalUser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures every row instead of scrolling them, so its height is that of all its
 * rows.
 */
public class MostPopularGridView extends GridView {

    public MostPopularGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MostPopularGridView(Context context) {
        super(context);
    }

    public MostPopularGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The two leftmost bits in the height measure spec have
        // a special meaning, hence we can't use them to describe height.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // Only the height spec is replaced. The width spec from the parent passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
