/*
 * Configures a bottom sheet through chained setters. show then inflates the layout into a new
 * Dialog with the chosen theme, adds one row per item text and places the window at the bottom at
 * full width. Item and cancel taps dismiss the sheet before calling their listener; back or a
 * touch outside cancels it, which also reaches the cancel listener.
 */
package com.velraria.nativeui.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velraria.nativeui.R;

/**
 * A sheet of choices that slides up from the bottom, with a title and a cancel button.
 */
public class ActionSheet {

    public interface ItemClikListener {
        void onitemClick(ActionSheet sheet, int position);
    }

    public interface CancelListener {
        void onCancelClick(ActionSheet sheet);
    }

    private final Activity activity;
    private int theme = R.style.ActionSheetStyleIOS7;
    private String title;
    /**
     * Empty, not null, so show can loop over it without a check.
     */
    private String[] itemTexts = new String[0];
    private ItemClikListener itemClickListener;
    private String cancelText;
    private CancelListener cancelListener;
    private Dialog dialog;

    private ActionSheet(Activity activity) {
        this.activity = activity;
    }

    public static ActionSheet init(Activity activity) {
        return new ActionSheet(activity);
    }

    public ActionSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheet setTheme(int styleRes) {
        this.theme = styleRes;
        return this;
    }

    public ActionSheet setItemTexts(String... texts) {
        // A null array is stored as empty, which gives a sheet with only the cancel button.
        this.itemTexts = texts == null ? new String[0] : texts;
        return this;
    }

    public ActionSheet setItemClickListener(ItemClikListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public ActionSheet setCancelText(String text, CancelListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // Does nothing before show, or when the sheet is already closed.
            dialog.dismiss();
        }
    }

    public void show() {
        // Each show builds a fresh dialog and replaces the field, so dismiss only reaches the
        // latest one.
        dialog = new Dialog(activity, theme);
        View root = activity.getLayoutInflater().inflate(R.layout.nativeui_action_sheet, null);
        TextView titleView = root.findViewById(R.id.sheet_title);
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        LinearLayout items = root.findViewById(R.id.sheet_items);
        for (int i = 0; i < itemTexts.length; i++) {
            // Captured per row so each click reports its own index; the third row reports 2.
            final int position = i;
            TextView item = (TextView) activity.getLayoutInflater().inflate(R.layout.nativeui_action_sheet_item, items, false);
            item.setText(itemTexts[i]);
            item.setOnClickListener(v -> {
                // Uses dismiss, not cancel, so the OnCancelListener below does not also fire.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onitemClick(ActionSheet.this, position);
                }
            });
            items.addView(item);
        }
        TextView cancel = root.findViewById(R.id.sheet_cancel);
        // Without cancel text, the platform's own cancel string is used.
        cancel.setText(cancelText == null ? activity.getString(android.R.string.cancel) : cancelText);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancelClick(ActionSheet.this);
            }
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        // Covers back and outside touches; the cancel button dismisses, so its listener is not
        // called twice.
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) {
                cancelListener.onCancelClick(ActionSheet.this);
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
