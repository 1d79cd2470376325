/*
 * Holds the app's primary and secondary colours in one shared instance, created on the first get()
 * call and reused afterwards. The tint helpers choose one of the two by scheme name and apply it
 * to a view background or to a drawable resource. setGhost saves the current pair and unGhost
 * restores it, while setDefault replaces the pair with the separately stored defaults.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class FWLColors {

    private static FWLColors instance = null;

    /**
     * Colours are packed ARGB ints built with Color.argb; the default and ghost copies stay 0
     * until their setters or setGhost run.
     */
    private int primary, primary_default;
    private int ghostPrimary;
    private int secondary, secondary_default;
    private int ghostSecondary;

    public static FWLColors get() {
        if(instance == null) {
            instance = new FWLColors();
        }

        return instance;
    }

    private FWLColors() {
        // Both starting colours are fully opaque.
        setPrimary(255, 132, 189, 0);
        setSecondary(255, 203, 96, 21);
    }

    public int primary() { return this.primary; }
    public void setPrimary(int a, int r, int g, int b) { this.primary = Color.argb(a, r, g, b); }

    public int primary_default() { return this.primary_default; }
    public void setPrimary_default(int a, int r, int g, int b) { this.primary_default = Color.argb(a, r, g, b); }

    public int secondary_default() { return this.secondary_default; }
    public void setSecondary_default(int a, int r, int g, int b) { this.secondary_default = Color.argb(a, r, g, b); }

    public int secondary() { return this.secondary; }
    public void setSecondary(int a, int r, int g, int b) { this.secondary = Color.argb(a, r, g, b); }

    public void setDefault() {
        this.primary = this.primary_default;
        this.secondary = this.secondary_default;
    }

    public void setGhost() {
        this.ghostPrimary = this.primary;
        this.ghostSecondary = this.secondary;
    }

    public void unGhost() {
        // Calling this before any setGhost sets both colours to 0.
        this.primary = this.ghostPrimary;
        this.secondary = this.ghostSecondary;
    }

    public void tintView(View view, String colorScheme) {
        int color = primary();
        // Any scheme name other than "secondary" yields the primary colour.
        switch(colorScheme) {
            case "primary":
                color = primary();
                break;
            case "secondary":
                color = secondary();
                break;
        }
        // mutate() gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables that share it.
        Drawable background = DrawableCompat.wrap(view.getBackground()).mutate();
        DrawableCompat.setTint(background, color);
        view.setBackground(background);
    }

    public Drawable tintLocalDrawable(Context context, int id, String colorScheme) {
        int color = primary();
        switch(colorScheme) {
            case "primary":
                color = primary();
                break;
            case "secondary":
                color = secondary();
                break;
        }

        Drawable drawable = ContextCompat.getDrawable(context, id);
        if(drawable != null) {
            Drawable wrapper = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrapper, color);
            return wrapper;
        } else {
            return null;
        }
    }
}
