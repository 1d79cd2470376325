/*
 * Builds and shows an untitled dialog from mibenia_alert_view_double that cannot be cancelled with
 * the back key or by tapping outside. Its background and title are tinted with the primary colour
 * and its separators with the secondary colour, both read from preferences once in the
 * constructor. Each showDialog call replaces the dialog and both button fields with new instances,
 * so references taken before a later call point at the old dialog.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import me.mibenia.destinationservices.R;

/**
 * A two-button variant of MibeniaAlertView with the same colour source. Listeners go on
 * dialogButton1 and dialogButton2 once showDialog() returns.
 */
public class MibeniaAlertViewDouble {
    private static final String FWL_COLORS = "colors";

    /**
     * Used for preferences and font assets, separate from the activity that hosts the dialog.
     */
    private Context context;

    /**
     * Assigned only inside showDialog, so they stay null until the first call.
     */
    public Button dialogButton1;
    public Button dialogButton2;
    public Dialog dialog;

    /**
     * Computed once in the constructor; preference changes made afterwards are not seen by this
     * instance.
     */
    private int primary_color;
    private int secondary_color;

    public MibeniaAlertViewDouble(Context context) {
        this.context = context;
        this.createPrimaryColor();
        this.createSecondaryColor();
    }

    /**
     * Unlike the single-button view, this requires an Activity, which supplies the window the
     * dialog needs.
     */
    public void showDialog(Activity activity, String title, String text, String buttonName1,String buttonName2) {

        dialog = new Dialog(activity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling disabled, only code attached to the buttons or the dialog field can
        // close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mibenia_alert_view_double);

        RelativeLayout background = dialog.findViewById(R.id.mainLayout);
        Drawable b_img = background.getBackground();
        // Mutating before tinting keeps the primary tint on this dialog's background only.
        if(b_img != null){
            b_img = DrawableCompat.wrap(b_img);
            b_img = b_img.mutate();
            DrawableCompat.setTint(b_img, primary_color);
            background.setBackground(b_img);
        }

        // Loaded from assets on every call; nothing is cached between dialogs.
        Typeface SLEEKL = Typeface.createFromAsset(context.getAssets(),"fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(context.getAssets(),"fonts/weblysleekuisb.ttf");

        TextView new_title = dialog.findViewById(R.id.alert_title);
        new_title.setTypeface(SLEEKL);
        new_title.setTextSize(17);
        new_title.setText(title);
        new_title.setBackgroundColor(primary_color);

        View separator1 = dialog.findViewById(R.id.separator);
        View separator2 = dialog.findViewById(R.id.separator2);
        separator1.setBackgroundColor(secondary_color);
        separator2.setBackgroundColor(secondary_color);

        TextView alert_text = dialog.findViewById(R.id.alert_text);
        alert_text.setTypeface(SLEEKL);
        alert_text.setTextSize(16);
        alert_text.setText(text);

        dialogButton1 = dialog.findViewById(R.id.button_1);
        dialogButton1.setTypeface(SLEEKB);
        dialogButton1.setTextSize(16);
        // Button 1 keeps its text colour from the layout; only button 2 is given the primary
        // colour.
        dialogButton1.setText(buttonName1);

        dialogButton2 = dialog.findViewById(R.id.button_2);
        dialogButton2.setTypeface(SLEEKB);
        dialogButton2.setTextSize(16);
        dialogButton2.setText(buttonName2);
        dialogButton2.setTextColor(primary_color);

        // Shown immediately, before the caller can attach listeners; the buttons stay unresponsive
        // until it does.
        dialog.show();

    }

    private void createPrimaryColor() {
        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Missing components read as 0, giving opaque black when no colour has been stored.
        primary_color = Color.argb(255,
                prefs.getInt("primary_r",0),
                prefs.getInt("primary_g",0),
                prefs.getInt("primary_b",0));
    }
    private void createSecondaryColor() {
        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255,
                prefs.getInt("secondary_r",0),
                prefs.getInt("secondary_g",0),
                prefs.getInt("secondary_b",0));
    }

}
