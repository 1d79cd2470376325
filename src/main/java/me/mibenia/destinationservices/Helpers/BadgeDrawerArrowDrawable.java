package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The toolbar's drawer icon with a round badge at its top right showing a count (the "total" of
 * the user's badges). The badge is drawn only while enabled and with a non-empty text.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    // Fraction of the icon's size used for the badge's diameter.
    private static final float SIZE_FACTOR = .5f;
    // Fraction of the badge's diameter the text is drawn in.
    private static final float TEXT_SIZE_FACTOR = .75f;

    private Paint backgroundPaint;
    private Paint textPaint;
    private String text;
    private boolean enabled = true;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(SIZE_FACTOR * TEXT_SIZE_FACTOR * getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!enabled || text == null || text.length() == 0) {
            return;
        }

        final Rect bounds = getBounds();
        final float size = SIZE_FACTOR * bounds.width();
        final float x = bounds.right - size / 2;
        final float y = bounds.top + size / 2;

        canvas.drawCircle(x, y, size / 2, backgroundPaint);

        // centre the text vertically on the circle
        final Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, x, y + textBounds.height() / 2f, textPaint);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setText(String text) {
        if (text == null ? this.text != null : !text.equals(this.text)) {
            this.text = text;
            invalidateSelf();
        }
    }

    public void setTextColor(int color) {
        if (textPaint.getColor() != color) {
            textPaint.setColor(color);
            invalidateSelf();
        }
    }
}
