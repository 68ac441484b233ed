/*
 * Produces a configured dialog that is not yet shown, with a close icon and a retry button,
 * centred on screen; the caller must call show() on the returned Dialog. The builder holds only
 * the listener, so one builder can produce several dialogs. Each of them reports to whichever
 * listener is set at the moment retry is tapped.
 */
package cn.com.torlario.yuoa.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.torlario.yuoa.R;

/**
 * 信息提示对话框
 */
public class InfoDialog3Builder {

    private OnMenuClickListener clickListener;

    public InfoDialog3Builder() {

    }

    /**
     * Each call inflates a new layout and creates a new Dialog. The click handlers capture this
     * local dialog, so each handler dismisses only the dialog built in the same call.
     */
    public Dialog build(Context context) {
        Dialog dialog;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_info3, null);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.BottomDialog);

        view.findViewById(R.id.close_iv).setOnClickListener(view1 -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // Retry dismisses and then reports position 1; nothing happens if the dialog is no longer
        // showing.
        view.findViewById(R.id.retry).setOnClickListener(view1 -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(1);
                }
            }
        });
        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.width = context.getResources().getDisplayMetrics().widthPixels - dp2px(context, 40.0f);
        view.setLayoutParams(marginLayoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // 设置其他属性
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static int dp2px(Context context, float dpVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }

    public interface OnMenuClickListener {
        void onClick(int position);
    }

    public InfoDialog3Builder setOnMenuClickListener(OnMenuClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
