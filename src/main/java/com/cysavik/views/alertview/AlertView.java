/*
 * Collects context, title, message and button label in a Builder. build() wraps that Builder, and
 * show() creates a platform AlertDialog from the values each time it is called. The chosen Style
 * is accepted but not stored.
 */
package com.cysavik.views.alertview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A simple alert: title, message and a button that closes it, set up through its Builder.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    /**
     * The Builder itself is kept, not a copy of its values. Setters called on it after build()
     * still change what a later show() displays.
     */
    private final Builder params;

    private AlertView(Builder params) {
        this.params = params;
    }

    public void show() {
        // Each call builds and shows a new dialog, so calling show() twice opens two dialogs.
        new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.destructive, null)
                .show();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String destructive;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** Alert, the only style, is what show() draws. */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDestructive(String destructive) {
            this.destructive = destructive;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
