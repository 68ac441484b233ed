/*
 * Builds and at once shows a centred information dialog whose close icon and cancel button both
 * just dismiss it. builder() is the only entry point and returns this; there is no separate show
 * or dismiss method.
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
public class InfoDialog {
    private Context context;
    private Dialog dialog;

    public InfoDialog(Context context) {
        this.context = context;
    }

    public InfoDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_info, null);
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
        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Leaves 20dp on each side: at density 2.0 the 40dp subtraction is 80px, so a 720px-wide
        // screen gives a 640px-wide dialog.
        marginLayoutParams.width = context.getResources().getDisplayMetrics().widthPixels - dp2px(context, 40.0f);
        view.setLayoutParams(marginLayoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // 设置其他属性
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown inside builder(), so each call to builder() creates and shows
        // another Dialog.
        dialog.show();
        return this;
    }

    public static int dp2px(Context context, float dpVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
}
