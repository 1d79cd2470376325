/*
 * Provides an EditText that reports clipboard actions from its context menu to registered
 * listeners. onTextContextMenuItem lets the platform perform the cut, copy or paste first, and
 * only then calls the matching hook, so a listener sees the text as it is after the change. Only
 * paste does anything: it notifies just the most recently added listener, and it also runs the
 * copy hook, which is empty like the cut hook.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class MibeniaEditText extends AppCompatEditText {

    /**
     * Listeners are kept in the order they were added; only the last one is ever notified.
     */
    ArrayList<MibeniaEditTextListener> listeners = new ArrayList<MibeniaEditTextListener>();

    public MibeniaEditText(Context context) {
        super(context);
    }

    public MibeniaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MibeniaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(MibeniaEditTextListener listener) {
        try {
            listeners.add(listener);
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        // does something whenever any action happens in the edit text
        // here we call onTextPaste() to notify the last listener of this event

        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.paste:
                onTextPaste();
                // falls through to the copy callback
            case android.R.id.copy:
                onTextCopy();
                break;
        }
        return consumed;
    }

    public void onTextPaste() {

        if (listeners != null) {

            // The index check skips every listener except the final one, and an empty list
            // notifies no one.
            int i = 0;
            for (MibeniaEditTextListener li : listeners) {

                if (i == listeners.size() - 1)
                    li.onPaste();
                ++i;
            }
        }
    }

    public void onTextCopy() {

    }

    public void onTextCut() {

    }
}
