/*
 * Marks a user mention in text as a blue, underlined link that keeps the user's id, retrievable
 * through getID. Tapping it does nothing, because onClick is overridden with an empty body.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class MibeniaMentionSpan extends URLSpan {

    private String user_id;

    public MibeniaMentionSpan(String url, String user_id) {
        super(url);
        this.user_id = user_id;
    }

    public String getID() {
        return user_id;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#448AFF"));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // clicks are not handled here
    }
}
