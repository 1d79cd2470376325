/*
 * Relative layout that fades itself in or out with the platform's stock fade animations, which
 * each constructor loads once. show() and hide() act only when the visibility actually changes;
 * they start the animation and then set the new visibility.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class FadeRelativeLayout extends RelativeLayout{

    Animation inAnimation, outAnimation;

    Context context;

    public FadeRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initAnimations();
    }

    public FadeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnimations();
    }

    public FadeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAnimations();
    }

    private void initAnimations() {
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    public void show() {
        // Only VISIBLE counts as visible, so an INVISIBLE view is faded in here and left untouched
        // by hide().
        if(this.isVisible()) {
            return;
        }

        this.startAnimation(inAnimation);
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        if(!this.isVisible()) {
            return;
        }

        this.startAnimation(outAnimation);
        // GONE rather than INVISIBLE, so the layout space is released as well.
        this.setVisibility(GONE);
    }

    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }
}
