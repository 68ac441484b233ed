/*
 * Builds a bottom-anchored dialog with up to three tappable items, a close icon and a cancel
 * button, and reports item taps to one listener as a position and the item's text. The caller
 * constructs it with a Context, calls builder() to inflate the layout and create the Dialog, then
 * sets titles, cancel behaviour and the listener, and finally calls show(). Only builder() fills
 * the dialog and view fields, so any setter that touches them needs builder() to have run first.
 * show() and dismiss() do nothing while no dialog exists.
 */
package cn.com.torlario.yuoa.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 底部对话框
 */
public class BottomDialog {
    private Context context;
    private Dialog dialog;
    private TextView mBtn1;
    private View mLine1;
    private TextView mBtn2;
    private View mLine2;
    private TextView mBtn3;
    private View mLine3;
    /**
     * Read when an item is tapped, not captured in builder(), so the listener can be set before or
     * after builder(); while it is null, item taps call nothing and the dialog stays open.
     */
    private OnItemClickListener itemClickListener;

    public BottomDialog(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Must run before setItemsTitle, setItemsTitles, setCancelable or setCanceledOnTouchOutside,
     * since it is the only place the dialog, buttons and separator lines are assigned; calling it
     * again creates a fresh Dialog and view and rebinds every field.
     */
    public BottomDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_circle, null);
        dialog = new Dialog(context, R.style.BottomDialog);
        mBtn1 = view.findViewById(R.id.btn1n);
        mBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // Each slot has a fixed position (0, 1, 2), and the title is the button's
                    // current text, so it reflects whatever setItemsTitle or setItemsTitles last
                    // wrote.
                    itemClickListener.onClick(0, mBtn1.getText().toString());
                }
            }
        });
        mBtn2 = view.findViewById(R.id.btn2n);
        mBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(1, mBtn2.getText().toString());
                }
            }
        });
        mBtn3 = view.findViewById(R.id.btn3n);
        mBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(2, mBtn3.getText().toString());
                }
            }
        });
        // The close icon and the cancel button only dismiss; neither one notifies the item
        // listener.
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        mLine1 = view.findViewById(R.id.line1);
        mLine2 = view.findViewById(R.id.line2);
        mLine3 = view.findViewById(R.id.line3);

        dialog.setContentView(view);
        // Layout params are read only after setContentView, because a view inflated with a null
        // root has none until it is attached to the window content.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Width is the screen width less 16dp: at density 3.0, dp2px gives 48px, so a 1080px
        // screen yields a 1032px-wide sheet, lifted 8dp (24px) from the bottom.
        marginLayoutParams.width = context.getResources().getDisplayMetrics().widthPixels - dp2px(context, 16);
        marginLayoutParams.bottomMargin = dp2px(context, 8);
        view.setLayoutParams(marginLayoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        return this;
    }

    /**
     * Like setCanceledOnTouchOutside, this uses dialog without a null check, so it needs builder()
     * to have run.
     */
    public BottomDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public BottomDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * An empty or null title hides that button and its separator line. A non-empty title sets the
     * text and shows the button, leaving the separator's visibility as it was. For example,
     * ("Camera", "", "Album") shows slots 0 and 2 and hides slot 1 together with line2.
     */
    public BottomDialog setItemsTitle(String title1, String title2, String title3) {
        if (!TextUtils.isEmpty(title1)) {
            mBtn1.setText(title1);
            mBtn1.setVisibility(View.VISIBLE);
        } else {
            mBtn1.setVisibility(View.GONE);
            mLine1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title2)) {
            mBtn2.setText(title2);
            mBtn2.setVisibility(View.VISIBLE);
        } else {
            mBtn2.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title3)) {
            mBtn3.setText(title3);
            mBtn3.setVisibility(View.VISIBLE);
        } else {
            mBtn3.setVisibility(View.GONE);
            mLine3.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Applies the same per-slot rule as setItemsTitle, but only to as many slots as there are
     * arguments. Indexes past 2 are ignored, and slots with no argument keep their earlier text
     * and visibility, so passing just ("A") changes only the first button.
     */
    public BottomDialog setItemsTitles(String... titleStrings) {
        for (int i = 0; i < titleStrings.length; i++) {
            if (i == 0) {
                if (!TextUtils.isEmpty(titleStrings[0])) {
                    mBtn1.setText(titleStrings[0]);
                    mBtn1.setVisibility(View.VISIBLE);
                } else {
                    mBtn1.setVisibility(View.GONE);
                    mLine1.setVisibility(View.GONE);
                }
            } else if (i == 1) {
                if (!TextUtils.isEmpty(titleStrings[1])) {
                    mBtn2.setText(titleStrings[1]);
                    mBtn2.setVisibility(View.VISIBLE);
                } else {
                    mBtn2.setVisibility(View.GONE);
                    mLine2.setVisibility(View.GONE);
                }
            } else if (i == 2) {
                if (!TextUtils.isEmpty(titleStrings[2])) {
                    mBtn3.setText(titleStrings[2]);
                    mBtn3.setVisibility(View.VISIBLE);
                } else {
                    mBtn3.setVisibility(View.GONE);
                    mLine3.setVisibility(View.GONE);
                }
            }
        }
        return this;
    }

    public BottomDialog setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onClick(int position, String title);
    }

    /**
     * Scales density-independent pixels by the display density, then truncates toward zero; for
     * example, 8dp at density 2.625 gives 21px.
     */
    public static int dp2px(Context context, float dpVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
}
