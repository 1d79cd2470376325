// Stand-in for EasyDialog (com.michael.easydialog): a popover anchored to a view. show() puts the given
// layout into a real full-screen, translucent Dialog, placed beside the anchor by gravity and margins, over
// the outside colour; dismiss() closes it.
package com.michael.easydialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class EasyDialog {

    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_LEFT = 2;
    public static final int GRAVITY_RIGHT = 3;

    private final Dialog dialog;
    private final FrameLayout outside;
    private final FrameLayout content;
    private View anchor;
    private int gravity = GRAVITY_BOTTOM;
    private boolean matchParent = true;
    private boolean touchOutsideDismiss = true;
    private int marginLeft, marginRight, marginTop, marginBottom;
    private long showDuration;
    private float[] showAlphas;

    public EasyDialog(Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        outside = new FrameLayout(context);
        content = new FrameLayout(context);
        content.setClickable(true); // taps inside the popover don't count as outside
        outside.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) dismiss();
            }
        });
        View.OnLayoutChangeListener placer = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        };
        outside.addOnLayoutChangeListener(placer);
        content.addOnLayoutChangeListener(placer);
        dialog.setContentView(outside);
    }

    public EasyDialog setLayout(View layout) {
        if (layout.getParent() instanceof ViewGroup) ((ViewGroup) layout.getParent()).removeView(layout);
        content.removeAllViews();
        content.addView(layout);
        return this;
    }

    /**
     * Only the content frame is coloured here: the library's popover also draws a pointer triangle
     * toward the anchor in this colour, which this stub has none of.
     */
    public EasyDialog setBackgroundColor(int color) {
        content.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View attachedView) {
        anchor = attachedView;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        showDuration = duration;
        showAlphas = values;
        return this;
    }

    /** Kept for the call chain; the popover closes at once (a fade-out is only drawing). */
    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        dialog.setCanceledOnTouchOutside(touchOutsideDismiss);
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setMarginTopAndBottom(int top, int bottom) {
        marginTop = top;
        marginBottom = bottom;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        outside.setBackgroundColor(color);
        return this;
    }

    public EasyDialog show() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        content.setLayoutParams(lp);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (showAlphas != null && showAlphas.length > 0) {
            ObjectAnimator.ofFloat(content, View.ALPHA, showAlphas).setDuration(showDuration).start();
        }
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /** Places the popover next to the anchor (screen coordinates), kept inside the outside frame. */
    private void place() {
        if (anchor == null) return;
        int[] anchorAt = new int[2];
        int[] frameAt = new int[2];
        anchor.getLocationOnScreen(anchorAt);
        outside.getLocationOnScreen(frameAt);
        int ax = anchorAt[0] - frameAt[0];
        int ay = anchorAt[1] - frameAt[1];
        int w = content.getWidth();
        int h = content.getHeight();
        int x;
        int y;
        switch (gravity) {
            case GRAVITY_TOP:
                x = ax + (anchor.getWidth() - w) / 2;
                y = ay - h - marginBottom;
                break;
            case GRAVITY_LEFT:
                x = ax - w - marginRight;
                y = ay + (anchor.getHeight() - h) / 2;
                break;
            case GRAVITY_RIGHT:
                x = ax + anchor.getWidth() + marginLeft;
                y = ay + (anchor.getHeight() - h) / 2;
                break;
            default:
                x = ax + (anchor.getWidth() - w) / 2;
                y = ay + anchor.getHeight() + marginTop;
                break;
        }
        x = Math.max(marginLeft, Math.min(x, outside.getWidth() - w - marginRight));
        y = Math.max(marginTop, Math.min(y, outside.getHeight() - h - marginBottom));
        // The layout params already hold the margins; translate from there to the computed place.
        content.setTranslationX(matchParent ? 0 : x - marginLeft);
        content.setTranslationY(y - marginTop);
    }
}
