/*
 * Shows a non-cancelable, untitled single-button dialog styled with a primary and a secondary
 * colour. The colours are read from the "colors" preferences once, when the object is built. Each
 * showDialog call creates a new Dialog from mibenia_alert_view, tints its background, title,
 * separators and button text, and then shows it. Callers attach behaviour through the public
 * dialogButton and dialog fields after showDialog returns.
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

public class MibeniaAlertView {
    private static final String FWL_COLORS = "colors";

    /**
     * Used for preferences and font assets; the dialog itself is created on the context passed to
     * showDialog.
     */
    private Context context;

    /**
     * Replaced on every showDialog call, so a reference kept from an earlier call points at the
     * old dialog's button.
     */
    public Button dialogButton;
    public Dialog dialog;

    /**
     * Both colours are computed once in the constructor, so later preference changes are not seen
     * by this instance.
     */
    private int primary_color;
    private int secondary_color;

    public MibeniaAlertView(Context context) {
        this.context = context;
        this.createPrimaryColor();
        this.createSecondaryColor();
    }

    /**
     * The activity argument must be able to host a window, as a Dialog needs one to show.
     */
    public void showDialog(Context activity, String title, String text, String buttonName) {

        dialog = new Dialog(activity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it, so a button handler has to dismiss the
        // dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mibenia_alert_view);

        RelativeLayout background = dialog.findViewById(R.id.mainLayout);
        Drawable b_img = background.getBackground();
        // The background is mutated before tinting so only this dialog's drawable takes the
        // primary colour.
        if(b_img != null){
            b_img = DrawableCompat.wrap(b_img);
            b_img = b_img.mutate();
            DrawableCompat.setTint(b_img, primary_color);
            background.setBackground(b_img);
        }

        // Fonts are loaded from assets on each call rather than cached.
        Typeface SLEEKL = Typeface.createFromAsset(context.getAssets(),"fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(context.getAssets(),"fonts/weblysleekuisb.ttf");

        View separator1 = dialog.findViewById(R.id.separator);
        View separator2 = dialog.findViewById(R.id.separator2);
        separator1.setBackgroundColor(secondary_color);
        separator2.setBackgroundColor(secondary_color);

        TextView new_title = dialog.findViewById(R.id.alert_title);
        new_title.setTypeface(SLEEKL);
        new_title.setTextSize(17);
        new_title.setText(title);
        new_title.setBackgroundColor(primary_color);

        TextView alert_text = dialog.findViewById(R.id.alert_text);
        alert_text.setTypeface(SLEEKL);
        alert_text.setTextSize(16);
        alert_text.setText(text);

        dialogButton = dialog.findViewById(R.id.button_1);
        dialogButton.setTypeface(SLEEKB);
        dialogButton.setTextSize(16);
        dialogButton.setText(buttonName);
        dialogButton.setTextColor(primary_color);

        dialog.show();

    }

    private void createPrimaryColor() {
        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Missing keys read as 0, so with no stored colour the primary colour is opaque black.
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
