/*
 * Drawer layout that, in landscape with the start drawer open, lets touches to the right of the
 * drawer reach the content instead of being intercepted. In every other case the normal drawer
 * interception applies.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawer extends DrawerLayout {
    public CustomDrawer(@NonNull Context context) {
        super(context);
    }

    public CustomDrawer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomDrawer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isDrawerOpen(GravityCompat.START)) {
                // The drawer's width is taken from the second child, so with a 300 wide drawer a
                // touch at x 500 is left to the content.
                if (ev.getX() > getChildAt(1).getWidth()) {
                    return false; // stop event from being intercepted by the drawer layout
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
