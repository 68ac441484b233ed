/*
 * Stand-in for the jzxiang time picker (not served): a dialog in which the user picks hours and
 * minutes; "确定" hands back today's date at that time, in milliseconds.
 */
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Shows a 24-hour hour-and-minute picker and hands back today's date at the chosen time; setType
 * and setThemeColor are ignored, so unlike the library's picker no year, month or day wheels
 * appear whatever Type is asked for.
 */
public class TimePickerDialog extends DialogFragment {

    private long currentMillseconds = System.currentTimeMillis();
    private String title = "";
    private OnDateSetListener callBack;
    private TimePicker picker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillseconds);
        picker = new TimePicker(getActivity());
        picker.setIs24HourView(true);
        picker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(calendar.get(Calendar.MINUTE));
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> deliver(picker.getHour(), picker.getMinute()))
                .create();
    }

    /**
     * The chosen time of today, handed to the callback.
     */
    private void deliver(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (callBack != null) {
            callBack.onDateSet(this, calendar.getTimeInMillis());
        }
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setType(Type type) {
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setThemeColor(int color) {
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
