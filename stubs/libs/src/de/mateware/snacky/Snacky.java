// Stand-in for Snacky (de.mateware.snacky): a builder that makes a material Snackbar on an activity's content
// view with the given text, background colour, duration and optional action text.
package de.mateware.snacky;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class Snacky {

    public static Builder builder() {
        return new Builder();
    }

    private Snacky() {
    }

    public static final class Builder {

        private Activity activity;
        private CharSequence text = "";
        private CharSequence actionText;
        private Integer backgroundColor;
        private int duration = Snackbar.LENGTH_SHORT;

        private Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setActionText(CharSequence actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Snackbar.LENGTH_INDEFINITE / LENGTH_SHORT / LENGTH_LONG, or a time in ms. */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Snackbar build() {
            if (activity == null) throw new IllegalStateException("Snacky needs an activity (setActivity)");
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
            if (backgroundColor != null) snackbar.getView().setBackgroundColor(backgroundColor);
            if (actionText != null) {
                snackbar.setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the snackbar closes itself when its action is tapped
                    }
                });
            }
            return snackbar;
        }
    }
}
