/*
 * Shows a message in a dialog with no title bar, pinned to the top of the screen, without dimming
 * what lies behind it. The dialog's touch handler converts each touch position in its own window
 * to dp. Touches more than 60 dp down and right of x 0 are also passed to the owning activity, so
 * the screen underneath keeps reacting while the notification is up.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import me.mibenia.destinationservices.R;

class MibeniaNotification {

    /**
     * Used only for font assets and display metrics; the activity passed to showDialog separately
     * owns the dialog and receives forwarded touches.
     */
    private Context context;
    Dialog dialog;
    /**
     * Looked up from the layout but given no listener here; callers reach it through this field
     * after showDialog has run.
     */
    Button dialogButton;


    MibeniaNotification(Context context) {
        this.context = context;
    }


    void showDialog(final Activity activity, String msg){
        dialog = new Dialog(activity, R.style.NotificationSlideAnim) {
            public boolean dispatchTouchEvent(MotionEvent event)
            {
                // The casts drop fractional pixels before the dp conversion.
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();

                // touch inside the notification area stays with the dialog only
                if (convertPixelsToDp(touchX, context) <= 0.0f || convertPixelsToDp(touchY, context) <= 60.0f) {
                    return super.dispatchTouchEvent(event);
                }
                else {
                    // event should be dispatched to an underlying application window
                    activity.dispatchTouchEvent(event);
                    // After forwarding, the dialog still handles the same event, and its own
                    // result is what gets returned.
                    return super.dispatchTouchEvent(event);
                }
            }
        };
        // A window feature has to be requested before setContentView; Android throws if it is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.mibenia_notification);

        Typeface fontType = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf" );

        TextView alertTitle = dialog.findViewById(R.id.alert_title);
        alertTitle.setTypeface(fontType);
        alertTitle.setTextSize(14);
        alertTitle.setText(msg);

        dialogButton = dialog.findViewById(R.id.button);


        Window window = dialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;

            // Clears only the dim flag and keeps the other window flags as they were.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        dialog.show();

    }

    private static float convertPixelsToDp(int px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int dpi = metrics.densityDpi;

        // Divides by the density scale, where 160 dpi means one pixel per dp. For example, at
        // densityDpi 480 the scale is 3, so px 180 gives 60 dp, exactly the limit, and a touch
        // there stays with the dialog only.
        float dp = px / (dpi / 160f);
        return dp;
    }


}
