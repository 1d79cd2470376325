/*
 * Recolors a compat switch from a color kept in the "colors" SharedPreferences file. Each
 * constructor first reads the secondary RGB into a field and then tints the thumb and track. The
 * checked state uses that color, and the unchecked state uses a color resource. The track is the
 * same color as the thumb at about half opacity, so the thumb stands out against its own track.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import me.mibenia.destinationservices.R;

public class MibeniaSwitch extends SwitchCompat {

    /**
     * Opaque color built from preferences; when the keys are missing it falls back to black.
     */
    private int secondary_color;
    private static final String FWL_COLORS = "colors";

    public MibeniaSwitch(Context context) {
        super(context);
        // Order matters in every constructor: initialize reads secondary_color, which would still
        // be 0 (fully transparent) if createSecondaryColor had not run first.
        createSecondaryColor(context);
        initialize(context);
    }

    public MibeniaSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createSecondaryColor(context);
        initialize(context);
    }

    public MibeniaSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createSecondaryColor(context);
        initialize(context);
    }

    /**
     * Builds the tints from the current secondary_color field only; it does not reread
     * preferences.
     */
    public void initialize(Context context) {
        int rightTopStrokeColor = secondary_color;
        int leftBottomStrokeColor = ContextCompat.getColor(context, R.color.switch_unchecked_color);

        // Alpha 127 of 255 is roughly half opacity. For example, a secondary color of (255, 0, 0)
        // gives thumb 0xFFFF0000 and track 0x7FFF0000.
        int rightTopTrackColor = Color.argb(127, Color.red(rightTopStrokeColor), Color.green(rightTopStrokeColor), Color.blue(rightTopStrokeColor));
        int leftBottomTrackColor = Color.argb(127, Color.red(leftBottomStrokeColor), Color.green(leftBottomStrokeColor), Color.blue(leftBottomStrokeColor));

        // A ColorStateList returns the color of the first state set that matches. The checked set
        // is listed first, and the empty set matches every other state, so it acts as the
        // fallback.
        DrawableCompat.setTintList(getThumbDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                rightTopStrokeColor,
                                leftBottomStrokeColor
                        }
                )
        );

        DrawableCompat.setTintList(getTrackDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                rightTopTrackColor,
                                leftBottomTrackColor
                        }
                )
        );
    }

    private void createSecondaryColor(Context context){
        SharedPreferences colorPrefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        // Each missing channel key reads as 0, and alpha is always 255.
        secondary_color = Color.argb(255, colorPrefs.getInt("secondary_r", 0), colorPrefs.getInt("secondary_g", 0), colorPrefs.getInt("secondary_b", 0));
    }
}
