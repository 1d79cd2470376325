// Stand-in for AHBottomNavigation's AHBottomNavigationItem: a tab's title, icon and colour.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A tab's title and a drawable and colour, given as values or as resource IDs resolved when asked.
 */
public class AHBottomNavigationItem {

    private final String title;
    private Drawable drawable;
    private int drawableRes;
    private int color;
    private int colorRes;

    public AHBottomNavigationItem(String title, Drawable drawable, int color) {
        this.title = title;
        this.drawable = drawable;
        this.color = color;
    }

    public AHBottomNavigationItem(String title, int drawableRes, int colorRes) {
        this.title = title;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    public String getTitle(Context context) {
        return title;
    }

    public Drawable getDrawable(Context context) {
        if (drawable == null && drawableRes != 0) drawable = ContextCompat.getDrawable(context, drawableRes);
        return drawable;
    }

    public int getColor(Context context) {
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : color;
    }
}
