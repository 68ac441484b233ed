/*
 * Builds an alert Dialog from a fixed layout: the builder stores the title, message, custom view
 * and button settings, and create inflates the layout and binds them. Unset parts are hidden and
 * buttons without text are removed. The close button cancels while the other two buttons dismiss,
 * so a cancel listener hears the close button but not those buttons.
 */
package com.velraria.nativeui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velraria.nativeui.R;

/**
 * The app's alert dialog: a title, a message or a custom view, up to two buttons and an optional
 * close button. Each button dismisses the dialog after its listener has run.
 */
public class YuAlertDialog {

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * The close button is shown unless this is turned off.
         */
        private boolean closeButtonEnable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // Resource ids are resolved through the builder's context at once, not when create
            // runs.
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        /**
         * The negative text can only be set from a resource id, and its listener may be null.
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setCloseButtonEnable(boolean enable) {
            closeButtonEnable = enable;
            return this;
        }

        public Dialog create() {
            // Each call builds a new Dialog, so one builder can create several.
            final Dialog dialog = new Dialog(context, R.style.YuAlertDialogStyle);
            dialog.setContentView(R.layout.nativeui_alert_dialog);
            TextView titleView = dialog.findViewById(android.R.id.title);
            titleView.setText(title);
            // A null title or message hides its view instead of leaving empty space.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView messageView = dialog.findViewById(R.id.alert_message);
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
            if (view != null) {
                FrameLayout custom = dialog.findViewById(R.id.alert_custom);
                // A view still attached elsewhere is detached first, because addView rejects a
                // view that has a parent; this also lets the same view move into a second created
                // dialog.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                custom.addView(view);
            }
            bindButton(dialog, R.id.alert_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.alert_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            View close = dialog.findViewById(R.id.alert_close);
            close.setVisibility(closeButtonEnable ? View.VISIBLE : View.GONE);
            // Uses cancel, not dismiss, so the dialog's cancel listener runs.
            close.setOnClickListener(v -> dialog.cancel());
            return dialog;
        }

        private static void bindButton(final Dialog dialog, int id, CharSequence text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            TextView button = dialog.findViewById(id);
            // No text means the button is gone and gets no click handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(v -> {
                // The listener runs first with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE,
                // and the dialog is then dismissed even when the listener is null.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
        }
    }
}
