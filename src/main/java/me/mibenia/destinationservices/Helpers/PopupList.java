/*
 * Builds and shows a small popup menu of text entries next to a view. bind finds the view's list
 * position and asks the listener whether to show. It then builds a horizontal row of TextViews
 * split by one-pixel dividers, measures the row and places the PopupWindow centred above the view.
 * A click on an entry closes the window held in mPopupWindow and reports the entry's index
 * together with the view and its position.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A dark row of text buttons shown over a view, as the long-press menu of a chat message (Copy,
 * Delete, Pin to top, Share). bind shows it at once above the view (below it when there is no room
 * above); a tap on an entry closes it and reports the entry's index.
 */
public class PopupList {

    private Context mContext;
    /**
     * Replaced on each bind; the click handlers read it at tap time to dismiss the window.
     */
    private PopupWindow mPopupWindow;

    public interface PopupListListener {
        /**
         * Asked before showing; false shows nothing. adapterView is the list holding contextView
         * (or contextView itself), contextPosition the row's adapter position.
         */
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    public PopupList(Context context) {
        this.mContext = context;
    }

    public void bind(final View anchorView, List<String> popupItemList, final PopupListListener popupListListener) {
        if (anchorView == null || popupItemList == null || popupItemList.isEmpty()) return;

        // When the view is a direct child of a RecyclerView, the list becomes adapterView and
        // position becomes the view's adapter position; otherwise the view stands for itself and
        // position stays NO_POSITION (-1).
        View adapterView = anchorView;
        int position = RecyclerView.NO_POSITION;
        ViewParent parent = anchorView.getParent();
        if (parent instanceof RecyclerView) {
            adapterView = (View) parent;
            position = ((RecyclerView) parent).getChildAdapterPosition(anchorView);
        }
        final int contextPosition = position;

        if (popupListListener != null && !popupListListener.showPopupList(adapterView, anchorView, contextPosition)) {
            return;
        }

        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6333333"));
        background.setCornerRadius(dp(6));
        container.setBackground(background);

        for (int i = 0; i < popupItemList.size(); i++) {
            // A divider goes before every entry but the first, so four entries get three dividers.
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                container.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView textView = new TextView(mContext);
            textView.setText(popupItemList.get(i));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(dp(14), dp(10), dp(14), dp(10));
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    if (popupListListener != null) {
                        popupListListener.onPopupListClick(anchorView, contextPosition, index);
                    }
                }
            });
            container.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The last argument makes the window focusable, so it receives key events such as Back
        // while it is shown.
        mPopupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // a background is needed for a tap outside to close the window
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);

        // The window has not been laid out yet, so the row is measured with no size limit to learn
        // its width and height before it is placed.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = container.getMeasuredWidth();
        int popupHeight = container.getMeasuredHeight();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Example: an anchor at screen x=100 that is 200 wide, with a popup 300 wide, gives x =
        // 100 + 100 - 150 = 50. An anchor whose top is at 80, with a popup 120 tall, gives y =
        // -40, so the popup goes below the anchor at 80 plus the anchor's height.
        int x = location[0] + anchorView.getWidth() / 2 - popupWidth / 2;
        int y = location[1] - popupHeight;
        if (y < 0) {
            y = location[1] + anchorView.getHeight();
        }
        // A negative x is clamped to 0, so the popup never starts left of the screen edge.
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, Math.max(x, 0), y);
    }

    /**
     * Converts dp to pixels for this screen and truncates the result; at density 2.0, dp(6) is 12,
     * and at 1.5, dp(14) is 21.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }
}
