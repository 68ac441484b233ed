/*
 * Builds and at once shows a centred confirmation dialog with a close icon, a cancel button and an
 * OK button. All three dismiss it, but only OK also reports to the menu listener, with position 1.
 * The listener field is read when OK is tapped, so setOnMenuClickListener can be chained before or
 * after builder().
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
public class InfoDialog2 {
    private Context context;
    private Dialog dialog;

    public InfoDialog2(Context context) {
        this.context = context;
    }

    public InfoDialog2 builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_info2, null);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.BottomDialog);

        view.findViewById(R.id.close_iv).setOnClickListener(view1 -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // Dismisses first and then calls the listener, and only while the dialog is still showing,
        // so a tap that arrives after dismissal reports nothing.
        view.findViewById(R.id.ok).setOnClickListener(view1 -> {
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
        dialog.show();
        return this;
    }

    public static int dp2px(Context context, float dpVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
    /**
     * May stay null, in which case OK only dismisses.
     */
    private OnMenuClickListener clickListener;

    public interface OnMenuClickListener {
        void onClick(int position);
    }
    public InfoDialog2 setOnMenuClickListener(OnMenuClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
