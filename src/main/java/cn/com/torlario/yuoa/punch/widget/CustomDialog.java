/*
 * Shows a modal confirm dialog whose title, message, button labels, listeners, optional input
 * field and message highlighting are collected by chainable setters and applied once in onCreate.
 * Because onCreate reads the stored fields only when the dialog is first created, the setters must
 * be called before show; later calls do not reach the views. Button clicks go through onClick to
 * the supplied listeners. getExtInfo reads back the input field's trimmed text.
 */
package cn.com.torlario.yuoa.punch.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torlario.yuoa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomDialog extends Dialog implements View.OnClickListener{

    private TextView mTitle,mMessage,mCancel,mConfirm;
    private EditText mExtInfo;

    //标题
    private String sTitle;
    //提示内容
    private String sMessage;
    //提示内容中的字体高亮
    private String spanKey="";
    /**
     * Color handed to highlight; it has an effect only when spanKey is non-empty.
     */
    private int spanColor=0;
    //提示框取消操作
    private String sCancel;
    /**
     * A null cancel listener hides the cancel button in onCreate, even when a cancel label has
     * been set.
     */
    private View.OnClickListener cancelListener;
    //提示框确定操作
    private String sConfirm;
    private View.OnClickListener confirmListener;

    //输入框提示
    private String sHintStr;
    //文字颜色值
    private int textColor =0;

    //是否显示额外信息
    private boolean showExtMsg =false;


    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog setTitle(String title){
        this.sTitle=title;
        return this;
    }

    public CustomDialog setMessage(String message){
        this.sMessage=message;
        return this;
    }

    public CustomDialog setConfirm(String confirm, final View.OnClickListener confirmListener){
        this.sConfirm=confirm;
        this.confirmListener=confirmListener;
        return this;
    }

    public CustomDialog setCancel(String cancel, View.OnClickListener cancelListener){
        this.sCancel=cancel;
        this.cancelListener=cancelListener;
        return this;
    }

    /**
     * When check is true the input field is shown with hint as its placeholder; the entry is read
     * back through getExtInfo.
     */
    public CustomDialog showExtMsg(boolean check,String hint){
        this.showExtMsg=check;
        this.sHintStr=hint;
        return this;
    }

    public CustomDialog setTextColor(int textColor){
        this.textColor=textColor;
        return this;
    }

    /**
     * The key is compiled as a regular expression by highlight, so characters such as . or +
     * follow regex rules rather than matching literally.
     */
    public CustomDialog setSpanStr(String span,int color){
        this.spanKey=span;
        this.spanColor=color;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dialog1);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor a tap outside closes the dialog, and the buttons do not dismiss
        // it either, so a listener has to call dismiss.
        setCancelable(false);
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        // The dialog width is 90% of the display width; for example, a 1080 px wide display gives
        // (int)(1080 * 0.9) = 972 px. The height is left as the window attributes already had it.
        lp.width = (int) (size.x * 0.9);
        getWindow().setAttributes(lp);

        mTitle = findViewById(R.id.title);
        mMessage = findViewById(R.id.message);
        mCancel = findViewById(R.id.cancel);
        mConfirm = findViewById(R.id.confirm);
        mExtInfo = findViewById(R.id.et_info);

        //没有取消监听，则隐藏取消按钮
        if(cancelListener == null){
            mCancel.setVisibility(View.GONE);
        }

        // An empty or null title leaves the title view with whatever text the layout gives it.
        if(!TextUtils.isEmpty(sTitle)){
            mTitle.setText(sTitle);
        }
        mMessage.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(sMessage)){
            mMessage.setVisibility(View.VISIBLE);
            // With no highlight key the message is set as plain text; otherwise every match of the
            // key is colored and enlarged.
            if(TextUtils.isEmpty(spanKey)){
                mMessage.setText(sMessage);
            }else {
                mMessage.setText(highlight(sMessage+"",spanKey+"",spanColor));
            }
        }

        if(!TextUtils.isEmpty(sCancel)){
            mCancel.setText(sCancel);
        }
        if(!TextUtils.isEmpty(sConfirm)){
            mConfirm.setText(sConfirm);
        }

        if(showExtMsg){
            mExtInfo.setVisibility(View.VISIBLE);
            mExtInfo.setHint(sHintStr);
        }else {
            mExtInfo.setVisibility(View.GONE);
        }

        if(textColor!=0){
            mMessage.setTextColor(textColor);
        }
        // Both buttons share this dialog as their click handler, which forwards each click to the
        // stored listener by view id.
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A null listener makes its button do nothing, and the dialog stays open either way.
        int id = v.getId();
        if(id == R.id.confirm) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        }else if(id == R.id.cancel){
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
    }

    /**
     * Before onCreate has bound the views this returns an empty string; after that it returns the
     * input text with surrounding whitespace removed.
     */
    public String getExtInfo(){
        if(null!=mExtInfo) return mExtInfo.getText().toString().trim();
        else return "";
    }

    /**
     * 富文本来高亮显示
     * @param text 源字符串
     * @param highLightText 高亮显示字符串
     * @param highLightColor 高亮显示字符串颜色
     * @return 高亮后的富文本
     */
    public static SpannableStringBuilder highlight(String text, String highLightText, int highLightColor){
        // Example: text "Late 3 times" with highLightText "\\d" gives a span in which only "3"
        // carries the color and 1.3 times the size.
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // An invalid pattern throws inside the try; the stack trace is printed and the text comes
        // back with no styles, or with only the matches styled before the failure.
        try {
            Pattern pattern = Pattern.compile(highLightText);
            Matcher matcher = pattern.matcher(text);
            while(matcher.find()){
                span.setSpan(new ForegroundColorSpan(highLightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new RelativeSizeSpan(1.3f), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return span;
    }
}
