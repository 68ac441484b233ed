/*
 * Builds the dialog from the app's progress style and dialog layout and makes it non-cancelable,
 * so the back key and taps outside leave it showing until code dismisses it. setMessage returns
 * the dialog so calls can chain, as in new LoadingDialog(context).setMessage(text).show().
 */
package cn.com.torlario.yuoa.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * A modal spinner with a message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.progress_dialog);
        setContentView(R.layout.dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setMessage(String message) {
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
        return this;
    }
}
