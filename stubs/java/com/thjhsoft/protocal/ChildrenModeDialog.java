/*
 * Stand-in for the agreement dialog library (not served): the authorisation agreement with an
 * agree and a decline button.
 */
package com.thjhsoft.protocal;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ChildrenModeDialog extends DialogFragment {

    public interface IListener {
        void opened();

        void ignore();
    }

    private IListener listener;

    public static ChildrenModeDialog newInstance() {
        return new ChildrenModeDialog();
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("授权协议")
                .setMessage("使用本应用前，请阅读并同意授权协议。")
                .setPositiveButton("同意", (dialog, which) -> {
                    if (listener != null) {
                        listener.opened();
                    }
                })
                .setNegativeButton("不同意", (dialog, which) -> {
                    if (listener != null) {
                        listener.ignore();
                    }
                })
                .create();
    }
}
