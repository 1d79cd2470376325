package me.mibenia.destinationservices.Helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Search-field watcher: textWasChanged runs once typing has paused for DELAY ms, and only when the
 * text differs from the text it last ran for. It runs on the Timer's background thread, so
 * implementations post view work to the main thread.
 */
public abstract class CustomTextWatcher implements TextWatcher {

    private static final long DELAY = 600;

    private Timer timer;
    private String lastText;

    public CustomTextWatcher(EditText editText) {
        // the text already in the field does not count as a change
        this.lastText = editText.getText().toString();
    }

    public abstract void textWasChanged();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // a new keystroke cancels the pending run
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String text = s.toString();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!text.equals(lastText)) {
                    lastText = text;
                    textWasChanged();
                }
            }
        }, DELAY);
    }
}
