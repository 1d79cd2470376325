/*
 * A RecyclerView item decoration that pads every item by the same `space` amount on all four
 * sides, so two adjacent items end up `2 * space` apart.
 */
package me.mibenia.destinationservices.Travellers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TravelersPhotosSpacing extends RecyclerView.ItemDecoration {
        private int space;

        public TravelersPhotosSpacing(int space) {
            this.space = space;
        }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }

}
