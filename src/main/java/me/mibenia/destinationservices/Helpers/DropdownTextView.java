/*
 * Text view that always draws with the font bundled as an asset and ignores whatever typeface and
 * style callers pass.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DropdownTextView extends AppCompatTextView {

    public DropdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DropdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropdownTextView(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In the layout editor no font is loaded and the call does nothing, so even the passed
        // typeface is not applied.
        if(this.isInEditMode()) {
            return;
        }
        tf = Typeface.createFromAsset(
                this.getContext().getAssets(),
                "fonts/weblysleekuisl.ttf"
        );
        super.setTypeface(tf);
    }
}
