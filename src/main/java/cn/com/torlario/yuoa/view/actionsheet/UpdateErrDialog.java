/*
 * Shows a centred, non-cancellable dialog with a title, a message and two buttons. Ignore reports
 * position 0 and send-error reports 1 to the menu listener, and then the dialog is dismissed.
 * Title and message sit in fields and are copied into the views only inside builder(), so setTitle
 * and setInfoMsg must be chained before builder(), which also shows the dialog.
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
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 升级失败之后的提示对话框
 */
public class UpdateErrDialog {
    private Context context;
    private Dialog dialog;
    private String infoMsg = "";
    /**
     * Default title; if this is set to null or empty, builder() keeps the layout's own title text.
     */
    private String mTitle = "提醒";

    public UpdateErrDialog(Context context) {
        this.context = context;
    }

    public UpdateErrDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_err, null);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.BottomDialog);

        view.findViewById(R.id.btn_ignore).setOnClickListener(view1 -> {
            // The listener runs before dismiss, so the dialog is still showing during the
            // callback.
            if (clickListener != null) {
                clickListener.onClick(0);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_send_error).setOnClickListener(view1 -> {
            if (clickListener != null) {
                clickListener.onClick(1);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        TextView textView = view.findViewById(R.id.info_msg);
        textView.setText(infoMsg);
        TextView titleTv = view.findViewById(R.id.dialog_title);
        if (!TextUtils.isEmpty(mTitle)) {
            titleTv.setText(mTitle);
        }
        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.width = context.getResources().getDisplayMetrics().widthPixels - dp2px(context, 40.0f);
        view.setLayoutParams(marginLayoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // 设置其他属性
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return this;
    }

    public static int dp2px(Context context, float dpVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
    private OnMenuClickListener clickListener;

    public interface OnMenuClickListener {
        void onClick(int position);
    }
    public UpdateErrDialog setOnMenuClickListener(OnMenuClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public UpdateErrDialog setInfoMsg(String msg) {
        this.infoMsg = msg;
        return this;
    }

    public UpdateErrDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * Drops the reference after dismissing, so later calls do nothing. Any exception from dismiss
     * is swallowed and the reference is still cleared; if the dialog is not showing, the reference
     * is kept.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ignored) {
            dialog = null;
        }
    }
}
