/*
 * Builds two bottom-anchored dialogs: one lists clock-in addresses to pick from, the other sets
 * the clock-in reminder switch and the go-to-work and off-work reminder times. The address list is
 * rebuilt into the shared addressList on each call and handed to PunchAddressAdapter, whose
 * selection is reported through OnBottomSheetListener when OK is pressed. The settings dialog
 * keeps the switch state in isOpenSwitch and reads quiet-hours values that the
 * PunchCardSetUtil.getTorlarioUserConfig callbacks write into fields. A picked time goes through
 * getDateToString, then a quiet-hours check, then a check against the other reminder time, and
 * only then replaces the row's text. OK packs the two texts and the switch into a map for
 * OnBottomDialogListener.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.punch.adapter.PunchAddressAdapter;
import cn.com.torlario.yuoa.punch.bean.PunchAddress;
import cn.com.torlario.yuoa.punch.models.ClockAddress;
import cn.com.torlario.yuoa.punch.widget.CustomDialog;
import cn.com.torlario.yuoa.utils.TimeUtils;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.MySwitchButton;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DialogUtil {
    /**
     * Cleared and refilled by each showBottomDialog call, and the adapter is constructed with this
     * same list instance.
     */
    private List<PunchAddress> addressList = new ArrayList<>();
    /**
     * The reminder switch state that OK reports as "1" or "0"; it is set from openState when the
     * dialog is built, changed on each slide, and forced to false when notifications or message
     * reminders are off.
     */
    private boolean isOpenSwitch=false;

    /**
     * Quiet-hours config from the server; all three stay null until a config callback has run, and
     * only an isOpenUndisturb of "1" turns on the quiet-window check for picked times.
     */
    private String isOpenUndisturb,undisturbStartTime,undisturbEndTime;
    /**
     * 24-hour hour:minute pattern used by getDateToString, so 1:05 pm formats as "13:05".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public interface OnBottomSheetListener {
        /**
         * Receives the adapter's selected position and remark string when OK is pressed in the
         * address dialog.
         */
        void onSelected(int pos,String markStr);
    }

    /**
     * Appends ten placeholder entries with only index 0 checked, on top of whatever addressList
     * already holds.
     */
    private void initData() {
        for (int i = 0; i <10 ; i++) {
            PunchAddress address=new PunchAddress("示例单位","示例单位总部打卡点"+i,"12：33");
            if(i==0){
                address.setChecked(true);
            }
            addressList.add(address);
        }
    }

    /**选择打卡地址底部弹框
     */
    public void showBottomDialog(Context context, List<ClockAddress> addresses,int selectPos,OnBottomSheetListener listener){
        // Clearing first keeps repeated calls from stacking entries from earlier dialogs.
        addressList.clear();
        for (int i = 0; i <addresses.size() ; i++) {
            ClockAddress ad=addresses.get(i);
            // The shift window shown for each address, e.g. start "09:00" and end "18:00" give
            // "09:00 - 18:00".
            String timeStr=ad.getGoToWorkTime()+" - "+ad.getGoOffWorkTime();
            // Concatenating with "" turns a null remark into the text "null" instead of passing
            // null.
            PunchAddress address=new PunchAddress(ad.getCustomerName(),ad.getAddressRemark()+"",timeStr);
            // Only the entry whose index equals selectPos starts checked; a selectPos of -1 or
            // past the end checks none, e.g. selectPos 2 with five addresses checks the third.
            if(i==selectPos&&i!=-1){
                address.setChecked(true);
            }
            addressList.add(address);
        }
        // A trailing catch-all entry is always added, so the list holds addresses.size() + 1 items
        // and this entry sits at index addresses.size().
        addressList.add(new PunchAddress("没有想要的打卡地址，请选这里打卡","其他打卡",""));
        //dialog样式定义在styles.xml中
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        //加载dialog的布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_punch_address2, null);
        RecyclerView recyclerView =contentView.findViewById(R.id.recycleView);
        PunchAddressAdapter addressAdapter=new PunchAddressAdapter(context,addressList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(addressAdapter);
        //获取该布局及子布局组件
        dialog.setContentView(contentView);
        // Read after setContentView, because a view inflated with a null parent has no layout
        // params until it is attached.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        //设置lalyout宽高
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        //设置lalyout
        contentView.setLayoutParams(layoutParams);
        //将dialog从底部显示
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置动画
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        Button okBtn=contentView.findViewById(R.id.dialog_btn_ok);
        ImageView  closeIv=contentView.findViewById(R.id.close_iv);
        // Dismisses first, then reports the adapter's current position and remark; with a null
        // listener, OK only closes the dialog.
        okBtn.setOnClickListener(v->{
            dialog.dismiss();
            if(listener!=null){
                listener.onSelected(addressAdapter.getSelectPos(),addressAdapter.getReMarkStr());
            }

        });
        // Closing dismisses without notifying the listener, so no selection is reported.
        closeIv.setOnClickListener(v->{
            dialog.dismiss();
        });
        //显示dialog
        dialog.show();
    }

    /**设置提醒弹出框
     * @param openState //是否开启打卡提醒（1:是，0：否）
     */
    public void  showSetDialog(Context context,int openState,String goTimeText,String offTimeText,OnBottomDialogListener listener){
        //dialog样式定义在styles.xml中
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        //加载dialog的布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_punch_set, null);
        MySwitchButton switchButton=contentView.findViewById(R.id.switch_btn1);
        TextView  goWorkTime=contentView.findViewById(R.id.go_work_time);
        TextView  offWorkTime=contentView.findViewById(R.id.off_work_time);
        RelativeLayout   goWorkLayout=contentView.findViewById(R.id.rl_go_work);
        RelativeLayout   offWorkLayout=contentView.findViewById(R.id.rl_off_work);
        TextView noticeTxt=contentView.findViewById(R.id.notice_txt);
        // Fills the quiet-hours fields for the time-picker callbacks; the view setup below goes on
        // without waiting for it.
        PunchCardSetUtil.getTorlarioUserConfig((errorCode, message, response) -> {
            JSONObject jsonObject= (JSONObject) response;
            String isReceiveMsg=jsonObject.optString("isReceiveMsg");
            isOpenUndisturb=jsonObject.optString("isOpenUndisturb");
            Log.e("TAG", "showSetDialog:isOpenUndisturb= "+isOpenUndisturb );
            undisturbStartTime=jsonObject.optString("undisturbStartTime");
            undisturbEndTime=jsonObject.optString("undisturbEndTime");
        });

        // Only 0 means off; any other value shows the rows and fills the times, e.g. 1 with
        // "08:30" and "17:30" shows both rows with those texts.
        if(openState==0){
            isOpenSwitch=false;
            switchButton.changeOpenState(false);
            goWorkLayout.setVisibility(View.GONE);
            offWorkLayout.setVisibility(View.GONE);
            noticeTxt.setVisibility(View.GONE);
        }else {
            isOpenSwitch=true;
            switchButton.changeOpenState(true);
            // Prefixing "" makes a null time show as the text "null".
            goWorkTime.setText(""+goTimeText);
            offWorkTime.setText(""+offTimeText);
            goWorkLayout.setVisibility(View.VISIBLE);
            offWorkLayout.setVisibility(View.VISIBLE);
            noticeTxt.setVisibility(View.VISIBLE);
        }

        // b is the new switch state; turning it on first checks that system notifications are
        // allowed before the rows are shown.
        switchButton.setSlideListener((b,v)->{
            isOpenSwitch=b;
            if(b){
                boolean isNotifyOpen=NotificationsCheckUtil.areNotificationsEnabled(context);
                Log.e("TAG", "通知栏是否开启: "+isNotifyOpen );
                // With notifications blocked, the flag and rows are turned off and the user is
                // asked whether to open the system settings.
                if(!isNotifyOpen){
                    isOpenSwitch=false;
                    goWorkLayout.setVisibility(View.GONE);
                    offWorkLayout.setVisibility(View.GONE);
                    noticeTxt.setVisibility(View.GONE);
                    CustomDialog dialog1=new CustomDialog(context);
                    dialog1.setTitle("提示")
                            .setMessage("您未开启接收手机通知消息，是否现在开启？")
                            .setCancel("否", view -> {
                                dialog1.dismiss();
                                // The switch is set back to off on either answer, so after
                                // enabling notifications the user must slide it on again.
                                switchButton.changeOpenState(false);
                            })
                            .setConfirm("是", view -> {
                                dialog1.dismiss();
                                switchButton.changeOpenState(false);
                                NotificationsCheckUtil.goToNotificationSetPage(context);

                            }).show();
                }else {
                    //再次查询提示
                    PunchCardSetUtil.getTorlarioUserConfig((errorCode, message, response) -> {
                        JSONObject jsonObject= (JSONObject) response;
                        String isReceiveMsg=jsonObject.optString("isReceiveMsg");
                        isOpenUndisturb=jsonObject.optString("isOpenUndisturb");
                        Log.e("TAG", "showSetDialog:isOpenUndisturb= "+isOpenUndisturb );
                        undisturbStartTime=jsonObject.optString("undisturbStartTime");
                        undisturbEndTime=jsonObject.optString("undisturbEndTime");
                        // "0" means app message reminders are off; the switch flag and view are
                        // reset and the rows are hidden.
                        if(isReceiveMsg.equals("0")){
                            isOpenSwitch=false;
                            switchButton.changeOpenState(false);
                            goWorkLayout.setVisibility(View.GONE);
                            offWorkLayout.setVisibility(View.GONE);
                            noticeTxt.setVisibility(View.GONE);
                            CustomDialog dialog1=new CustomDialog(context);
                            dialog1.setTitle("提示")
                                    .setMessage("您未开启接收消息提醒，是否现在开启？")
                                    .setCancel("否", view -> {
                                        dialog1.dismiss();
                                    })
                                    .setConfirm("是", view -> {
                                        dialog1.dismiss();
                                        // Opens the "setUp" web page with an empty JSON object as
                                        // its parameter.
                                        WebPageUtil.openWebPage(context, "setUp", new JSONObject().toString());
                                    }).show();
                        }else {
                            // The rows reappear with whatever time text they already held.
                            goWorkLayout.setVisibility(View.VISIBLE);
                            offWorkLayout.setVisibility(View.VISIBLE);
                            noticeTxt.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }else {
                // Turning the switch off only hides the rows; their time texts are kept and still
                // sent on OK.
                goWorkLayout.setVisibility(View.GONE);
                offWorkLayout.setVisibility(View.GONE);
                noticeTxt.setVisibility(View.GONE);
            }
        });
        goWorkTime.setOnClickListener(v->{
            // The picker opens at the time currently shown in the row.
            String currentTime=goWorkTime.getText().toString().trim();
            showTimePicker(context, currentTime, new OnTimeSelectedListener() {
                @Override
                public void onSelected(long millseconds) {
                    // The picked instant is reduced to "HH:mm" text so it can be compared with the
                    // other row and the quiet window.
                    String time=getDateToString(millseconds);
                    Log.e("TAG", "showSetDialog: "+time );
                    Log.e("TAG", "showTimePicker:isOpenUndisturb= "+isOpenUndisturb );
                    // Runs only after a config callback has stored "1"; if compareToTime returns
                    // true, a prompt is shown and the return leaves the row text unchanged.
                    if("1".equals(isOpenUndisturb)){
                        boolean isOk=TimeUtils.compareToTime(time,undisturbStartTime,undisturbEndTime);
                        if(isOk){
                            CustomDialog dialog=new CustomDialog(context);
                            dialog.setTitle("提示")
                                    .setMessage("您设置的上班打卡提醒时间在免打扰期间内，是否现在修改？")
                                    .setCancel("否", v->{
                                        dialog.dismiss();
                                    })
                                    .setConfirm("是", v->{
                                        dialog.dismiss();
                                        WebPageUtil.openWebPage(context, "setUp", new JSONObject().toString());
                                    }).show();
                            return;
                        }
                    }
                    String offWorkTimeStr=offWorkTime.getText().toString().trim();
                    // Identical times are refused, e.g. picking "18:00" while the off-work row
                    // shows "18:00" shows the warning and keeps the old text.
                    if(time.equals(offWorkTimeStr)){
                        CustomDialog dialog=new CustomDialog(context);
                        dialog.setTitle("提示")
                                .setMessage("\"上班提示时间\"不能与\"下班提示时间相同\"")
                                .setConfirm("确定", v->{
                                    dialog.dismiss();
                                }).show();
                    }else {
                        goWorkTime.setText(time);
                    }
                }
            });

        });
        // Mirrors the go-to-work handler with the roles swapped: the quiet-hours check comes
        // first, then the comparison with the go-to-work text.
        offWorkTime.setOnClickListener(v->{
            String currentTime=offWorkTime.getText().toString().trim();
            showTimePicker(context, currentTime, new OnTimeSelectedListener() {
                @Override
                public void onSelected(long millseconds) {
                    String time=getDateToString(millseconds);
                    Log.e("TAG", "showSetDialog: "+time );
                    if("1".equals(isOpenUndisturb)){
                        boolean isOk=TimeUtils.compareToTime(time,undisturbStartTime,undisturbEndTime);
                        if(isOk){
                            CustomDialog dialog=new CustomDialog(context);
                            dialog.setTitle("提示")
                                    .setMessage("您设置的下班打卡提醒时间在免打扰期间内，是否现在修改？")
                                    .setCancel("否", v->{
                                        dialog.dismiss();
                                    })
                                    .setConfirm("是", v->{
                                        dialog.dismiss();
                                        WebPageUtil.openWebPage(context, "setUp", new JSONObject().toString());
                                    }).show();
                            return;
                        }
                    }
                    // Compared with the go-to-work text so the two reminders never hold the same
                    // time.
                    String goWorkTimeStr=goWorkTime.getText().toString().trim();
                    if(time.equals(goWorkTimeStr)){
                        CustomDialog dialog=new CustomDialog(context);
                        dialog.setTitle("提示")
                                .setMessage("\"上班提示时间\"不能与\"下班提示时间相同\"")
                                .setConfirm("确定", v->{
                                    dialog.dismiss();
                                }).show();
                    }else {
                        offWorkTime.setText(time);
                    }

                }
            });
        });
        //获取该布局及子布局组件
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        //设置lalyout宽高
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        //设置lalyout
        contentView.setLayoutParams(layoutParams);
        //将dialog从底部显示
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置动画
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        Button okBtn=contentView.findViewById(R.id.dialog_btn_ok);
        ImageView  closeIv=contentView.findViewById(R.id.close_iv);
        // OK does not dismiss; the dialog is passed to the listener, which decides whether to
        // close it, and with a null listener OK does nothing.
        okBtn.setOnClickListener(v->{
            if(listener!=null){
                Map<String,String> params=new ArrayMap<>();
                String goTime=goWorkTime.getText().toString().trim();
                String offTime=offWorkTime.getText().toString().trim();
                // Sends the tracked flag rather than re-reading the switch, e.g.
                // {"goTime":"08:30","offTime":"17:30","isEnabled":"1"}, and both times are sent
                // even when the switch is off.
                String isOpenStr=isOpenSwitch?"1":"0";
                params.put("goTime",goTime);
                params.put("offTime",offTime);
                params.put("isEnabled",isOpenStr);
                listener.onClick(dialog,params);
            }

        });
        // Closing dismisses without calling the listener, so changes are not reported.
        closeIv.setOnClickListener(v->{
            dialog.dismiss();
        });
        //显示dialog
        dialog.show();

    }

    /**
     * 时分选择框
     */
    private void showTimePicker(Context context,OnTimeSelectedListener listener){

        // Hour-and-minute picker that starts at the current time and forwards the chosen
        // milliseconds to the listener.
        TimePickerDialog timePickerDialog=new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setTitleStringId("")
                .setThemeColor(context.getResources().getColor(R.color.timepicker_dialog_bg))
                .setCallBack((timePickerView, millseconds) -> listener.onSelected(millseconds))
                .build();
        // The cast needs context to be an Activity; any other Context throws ClassCastException.
        timePickerDialog.show(((Activity)context).getFragmentManager(),"hour_minute");
    }
    /**
     * 带指定初始时间的时分选择框
     */
    private void showTimePicker(Context context,String time,OnTimeSelectedListener listener){

        // Same picker, but it starts at the instant TimeUtils.getStrTime derives from the given
        // text.
        TimePickerDialog timePickerDialog=new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setCurrentMillseconds(TimeUtils.getStrTime(time))
                .setTitleStringId("")
                .setThemeColor(context.getResources().getColor(R.color.timepicker_dialog_bg))
                .setCallBack((timePickerView, millseconds) -> listener.onSelected(millseconds))
                .build();
        timePickerDialog.show(((Activity)context).getFragmentManager(),"hour_minute");
    }
    /**
     * Formats in the device's default time zone, so only the local hour and minute of milSecond
     * survive.
     */
    public String getDateToString(long milSecond) {
        Date date = new Date(milSecond);
        return timeFormat.format(date);
    }

    public interface OnTimeSelectedListener {
        /**
         * Receives the picked time in milliseconds.
         */
        void onSelected(long millseconds);
    }
    public interface OnBottomDialogListener {
        /**
         * Receives the settings dialog and the parameter map built when OK is pressed.
         */
        void onClick(Dialog dialog,Object o);
    }
}
