// Stand-in for AHBottomNavigation's notification.AHNotification: the text and text colour of a tab's badge.
package com.aurelhubert.ahbottomnavigation.notification;

import android.text.TextUtils;

/**
 * Badge text and text colour, set through Builder; isEmpty is true for null or empty text.
 */
public class AHNotification {

    private String text;
    private int textColor;

    public String getText() {
        return text;
    }

    /** 0 means the bar's default badge text colour. */
    public int getTextColor() {
        return textColor;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }

    public static class Builder {

        private String text;
        private int textColor;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public AHNotification build() {
            AHNotification notification = new AHNotification();
            notification.text = text;
            notification.textColor = textColor;
            return notification;
        }
    }
}
