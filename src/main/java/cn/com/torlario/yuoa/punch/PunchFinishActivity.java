/*
 * Shows the outcome of a clock-in or clock-out punch from intent extras. punchState picks the
 * success or failure display, punchType picks the label, and errMsg is read only for failures.
 * Both on-screen buttons set RESULT_OK with result=true before finishing.
 */
package cn.com.torlario.yuoa.punch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.utils.StatusBarUtils;

public class PunchFinishActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Values expected in the punchState extra.
     */
    public final static int PUNCH_STATE_SUCCESS = 0;
    public final static int PUNCH_STATE_FAIL = 1;

    private ImageView mBack;//返回按钮
    private TextView mTitle;//标题
    private ImageView mImgCa;//采集人脸结果图片
    private TextView mTip1Ca;//采集提示文本
    private TextView mTip2Ca;//采集提示文本
    private Button mOk;

    private String errMsg = "";
    /**
     * The default of 0 means that when the extra is missing, success is shown.
     */
    private int punchState = 0;//0成功 1失败
    private int punchType = 0;//0上班打卡  1下班打卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));
        setContentView(R.layout.activity_punch_finish);

        Intent intent = getIntent();
        punchState = intent.getIntExtra("punchState", 0);
        if (punchState == PUNCH_STATE_FAIL) {
            // The error text is read only in the failure state; on success it stays "".
            errMsg = intent.getStringExtra("errMsg");
        }
        punchType = intent.getIntExtra("punchType", 0);
        initView();
    }


    /**
     * 初始化View
     */
    private void initView() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.title);
        mTitle.setText("打卡结果");
        mImgCa = findViewById(R.id.ca_img);
        mTip1Ca = findViewById(R.id.ca_tip1);
        mTip2Ca = findViewById(R.id.ca_tip2);
        mOk = findViewById(R.id.ok);
        mOk.setOnClickListener(this);

        String typeStr = "";
        // Any non-zero type, for example 2, is treated as a clock-out.
        if (punchType == 0) {
            typeStr = "上班打卡";
        } else {
            typeStr = "下班打卡";
        }
        // Any state other than 0, not just PUNCH_STATE_FAIL, shows the failure text, the error
        // message and the error image.
        if (punchState == PUNCH_STATE_SUCCESS) {
            mTip1Ca.setText(typeStr + "成功");
            mTip1Ca.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {
            mTip1Ca.setText(typeStr + "失败");
            mTip2Ca.setText("" + errMsg);
            mImgCa.setImageResource(R.mipmap.ic_punch_err);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons take the same path, so the caller sees the same result whichever is tapped.
        if (id == R.id.back) {
            setActResult();
            finish();
        } else if (id == R.id.ok) {
            setActResult();
            finish();
        }
    }

    /**
     * The result must be set before finish so the caller receives it; the system back key does not
     * call this method and leaves the default cancelled result.
     */
    void setActResult() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
    }
}
