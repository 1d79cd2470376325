/*
 * Text view that collapses long text to a few lines ending in "... " plus a localized read-more
 * label, and expands to the full text with a read-less label when that label is tapped. Each
 * public setText stores the raw text, renders once and, in line mode, registers a one-shot
 * pre-draw listener that finds where the allowed lines end and renders again. A custom touch
 * listener finds the clickable span under the finger.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class MibeniaReadMore extends AppCompatTextView {

    /**
     * Line mode cuts after trimLines lines and length mode after trimLength characters; the
     * constructor always picks line mode.
     */
    private static final int TRIM_MODE_LINES = 0;
    private static final int TRIM_MODE_LENGTH = 1;

    private int trimLength; //default 240
    private CharSequence trimCollapsedText; //default read more
    private CharSequence trimExpandedText; //default read less
    private final static String FWL_COLORS = "colors";
    private final static String ELLIPSIZE = "... ";
    private int colorClickableText;
    private int secondary_color;
    private boolean showTrimExpandedText;
    private int trimMode;
    private boolean readMore = true; //used for toggling read less and read more
    private int trimLines; //default 3
    /**
     * Offset in the text where the last allowed line ends. It is 0 until the first pre-draw pass,
     * so the text starts untrimmed, and -1 when the text has too few lines.
     */
    private int lineEndIndex;
    private ReadMoreClickableSpan viewMoreSpan;
    private final static int INVALID_END_INDEX = -1;
    /**
     * The untrimmed text; the shown text is rebuilt from it on every render.
     */
    private CharSequence text;
    private TextView.BufferType bufferType;

    private void createSecondaryColor(Context context) {
        // Reads red, green and blue from the private "colors" preferences file, each 0 when
        // missing, and always uses full alpha.
        SharedPreferences FWLColors = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int secondary_r = FWLColors.getInt("secondary_r", 0);
        int secondary_g = FWLColors.getInt("secondary_g", 0);
        int secondary_b = FWLColors.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, secondary_r, secondary_g, secondary_b);
    }

    public MibeniaReadMore(Context context) {
        this(context, null);
        createSecondaryColor(context);
    }

    public MibeniaReadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before colorClickableText is copied from secondary_color below.
        createSecondaryColor(context);
        String defaultReadMore = Localize.translate(context, "UserTabBar", "UserTabBarHome", "readMoreText");
        // Falls back to English labels when the translation lookup returns null.
        if(defaultReadMore == null) {
            defaultReadMore = "read more";
        }

        String defaultReadLess = Localize.translate(context, "UserTabBar", "UserTabBarHome", "readLessText");
        if(defaultReadLess == null) {
            defaultReadLess = "read less";
        }

        trimLength = 240;
        trimCollapsedText = defaultReadMore;
        trimExpandedText = defaultReadLess;
        trimLines = 3;
        colorClickableText = secondary_color;
        showTrimExpandedText = true;
        trimMode = TRIM_MODE_LINES;
        viewMoreSpan = new ReadMoreClickableSpan();

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                Spannable buffer = Spannable.Factory.getInstance().newSpannable(widget.getText());
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    v.performClick();
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch point from view coordinates into text layout coordinates
                    // by removing the padding and adding the scroll offset, then maps it to a
                    // character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        // UP fires the span's click and DOWN only selects the span's range;
                        // returning true consumes the event.
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        } else {
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        }

                        return true;
                    } else {
                        // Touches outside any clickable span clear the selection and are returned
                        // as unhandled.
                        Selection.removeSelection(buffer);
                    }
                }

                return false;
            }
        });
    }

    private void setText() {
        // Calls the superclass directly, so the stored raw text is kept and no further pre-draw
        // listener is registered.
        super.setText(getDisplayableText(), bufferType);
        setHighlightColor(Color.TRANSPARENT);
    }

    private CharSequence getDisplayableText() {
        return getTrimmedText(text);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        bufferType = type;
        // In line mode the render below is untrimmed or uses the previous lineEndIndex, and the
        // pre-draw pass corrects it.
        onGlobalLayoutLineEndIndex();
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        // Length mode trims only text longer than trimLength, for example 300 characters against
        // 240.
        if (trimMode == TRIM_MODE_LENGTH && text != null && text.length() > trimLength) {
            if (readMore) {
                return updateCollapsedText();
            } else {
                return updateExpandedText();
            }
        }
        // Line mode collapses only when the layout has more lines than trimLines, for example 5
        // against 3; with 3 lines the text is shown unchanged. When expanded, the read-less label
        // is added.
        if (trimMode == TRIM_MODE_LINES && text != null && lineEndIndex > 0) {
            if (readMore) {
                if (getLayout().getLineCount() > trimLines) {
                    return updateCollapsedText();
                }
            } else {
                return updateExpandedText();
            }
        }
        return text;
    }

    private CharSequence updateCollapsedText() {
        int trimEndIndex = text.length();
        switch (trimMode) {
            case TRIM_MODE_LENGTH:
                trimEndIndex = trimLength + 1;
                break;
            case TRIM_MODE_LINES:
                trimEndIndex = lineEndIndex;

                //calculate the width of the "read more" text
                float trimCollapsedLength = getPaint().measureText(ELLIPSIZE + trimCollapsedText);
                float trimCollapsedCharacterSize = getPaint().measureText(text.subSequence(trimEndIndex, trimEndIndex + 1).toString());

                while(trimCollapsedCharacterSize < trimCollapsedLength) {
                    trimEndIndex -= 1;
                    if (trimEndIndex < 0) {
                        break;
                    }
                    trimCollapsedCharacterSize += getPaint().measureText(text.subSequence(trimEndIndex, trimEndIndex + 1).toString());
                }

                // If the walk passes the start of the text, the length limit is used instead,
                // capped at the text length.
                if (trimEndIndex < 0) {
                    trimEndIndex = Math.min(trimLength + 1, text.length());
                }
                break;
        }

        SpannableStringBuilder trimmedString = new SpannableStringBuilder(text, 0, trimEndIndex)
                .append(ELLIPSIZE)
                .append(trimCollapsedText);
        // Bold and 1.1 times size cover only the label, not the ellipsis.
        trimmedString.setSpan(new StyleSpan(Typeface.BOLD), trimmedString.length() - trimCollapsedText.length(), trimmedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        trimmedString.setSpan(new RelativeSizeSpan(1.1f), trimmedString.length() - trimCollapsedText.length(), trimmedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return addClickableSpan(trimmedString, trimCollapsedText);
    }

    private CharSequence updateExpandedText() {
        if (showTrimExpandedText) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text, 0, text.length())
                    .append(trimExpandedText);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), spannableString.length() - trimExpandedText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.1f), spannableString.length() - trimExpandedText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return addClickableSpan(spannableString, trimExpandedText);
        }
        return text;
    }

    private CharSequence addClickableSpan(SpannableStringBuilder spannableStringBuilder, CharSequence trimText) {
        // The one shared span covers only the label, so only a tap on the label toggles the state.
        spannableStringBuilder.setSpan(viewMoreSpan, (spannableStringBuilder.length() - trimText.length()), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private void onGlobalLayoutLineEndIndex() {
        if (trimMode == TRIM_MODE_LINES) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself first makes the listener run once per setText call;
                    // returning true lets this draw go ahead.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    refreshLineEndIndex();
                    setText();
                    return true;
                }
            });
        }
    }

    private void refreshLineEndIndex() {
        try {
            // trimLines 0 uses the end of the first line, and 3 uses the visible end of line index
            // 2. Text with fewer lines than trimLines stores -1, which stops trimming.
            if (trimLines == 0) {
                lineEndIndex = getLayout().getLineVisibleEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                lineEndIndex = getLayout().getLineVisibleEnd(trimLines - 1);
            } else {
                lineEndIndex = INVALID_END_INDEX;
            }
        } catch (Exception e) {
            // On any failure the previous lineEndIndex is kept.
            e.printStackTrace();
        }
    }

    private class ReadMoreClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Switches between collapsed and expanded and re-renders from the stored raw text.
            readMore = !readMore;
            setText();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super leaves out the default link styling, so the label gets this colour
            // and no underline.
            ds.setColor(colorClickableText);
        }
    }

    @Override
    public boolean performLongClick() {
        return false;
    }
}
