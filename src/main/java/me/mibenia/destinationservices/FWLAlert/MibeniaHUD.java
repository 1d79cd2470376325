/*
 * Shows a full-screen, non-cancelable loading dialog with a circular spinner. The spinner is
 * tinted with a secondary color built from RGB components saved in the "colors" preferences. The
 * system bars are painted faded white while the dialog is up. Callers close it through the public
 * dialog field.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import me.mibenia.destinationservices.R;

public class MibeniaHUD {

    private static final String FWL_COLORS = "colors";

    // Dialog object
    public Dialog dialog;

    private int secondary_color;


    /**
     * Because the dialog cannot be cancelled, it stays up until code calls dismiss on the dialog
     * field.
     */
    public void showDialog(Activity activity) {

        dialog = new Dialog(activity, R.style.HudShowAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Status and navigation bar colors only take effect with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.faded_white));
            window.setNavigationBarColor(ContextCompat.getColor(activity, R.color.faded_white));
        }

        // Must run before the content view is bound, because the spinner reads secondary_color
        // right after.
        createSecondaryColor(activity);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mibenia_hud);

        CircularProgressView progress_view = dialog.findViewById(R.id.progress_view);
        progress_view.setColor(secondary_color);

        dialog.show();
    }

    private void createSecondaryColor(Context activity) {
        SharedPreferences sharedPrefColors = activity.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Components that were never saved default to 0, which makes the spinner opaque black;
        // alpha is always 255.
        secondary_color = Color.argb(255,
                sharedPrefColors.getInt("secondary_r", 0),
                sharedPrefColors.getInt("secondary_g", 0),
                sharedPrefColors.getInt("secondary_b", 0));
    }
}
