/*
 * Runs a four-step password reset flow: account plus image captcha, phone verification by SMS
 * code, new password entry, and a completion screen that closes itself. The single OK button
 * chooses its handler from action, which nextStep keeps at the StepView step minus one, and calls
 * checkIsNomalUser, checkIsVerificationCode or resetPassword. Each handler posts to a
 * ForgotPassword endpoint through ItServiceUtil and advances with nextStep only on success; on
 * failure the step's remind text shows the server message. The "get code" link separately checks
 * the phone number, then requests the SMS and starts a cooldown. One timer field holds whichever
 * countdown is running.
 */
package cn.com.torlario.yuoa.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.widget.StepView;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 忘记密码界面
 *
 */
public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;
    /**
     * Step indicator; its current step decides which panel nextStep shows next.
     */
    private StepView mTtepView;
    private ImageView mVeriCodeIvFg;
    /**
     * First of the four step panels; nextStep hides all four and then shows only the one for the
     * new step.
     */
    private LinearLayout mLlAcdountFg;
    private EditText mAccount;
    private EditText mConfirmPwd;
    private LinearLayout mLlAutheFg;
    private LinearLayout mLlSetFg;
    private LinearLayout mLlCompleteFg;
    private EditText mAuthePhone;
    private EditText mAutheVercode;
    private TextView mVeriGetCode;
    private TextView mAuthePhoneTip;
    private EditText mNewPwd1;
    private EditText mNewPwd2;
    private TextView mCompleteReturnFg;
    private Button mOk;
    private TextView mTitle;
    private TextView mCountdownTv;
    private TextView mRemindTv;
    private TextView mAtRemindTv;
    private TextView mSetRemindTv;
    /**
     * Notice block shown on the password step and hidden again on the completion step.
     */
    private LinearLayout mNoticeFg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));

        initView();
    }



    private void initView() {

        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.title);
        mTitle.setText("忘记密码");
        mOk = findViewById(R.id.ok);
        mOk.setOnClickListener(this);

        mTtepView = findViewById(R.id.step_view2);
        // Four labels, matching the four panels that nextStep switches between.
        List<String> steps = Arrays.asList("填写账号", "身份验证", "设置密码", "完成");
        mTtepView.setSteps(steps);
        mVeriCodeIvFg = findViewById(R.id.fg_veri_code_iv);
        mVeriCodeIvFg.setOnClickListener(this);
        // The captcha is requested as soon as the views exist; both callbacks are empty, so a
        // failed load simply leaves the image unchanged.
        loadVerifyCode();

        mAccount = findViewById(R.id.fg_account_et);
        mConfirmPwd = findViewById(R.id.fg_confirm_pwd_et);
        mLlAcdountFg = findViewById(R.id.fg_ll_acdount);
        mLlAutheFg = findViewById(R.id.fg_ll_authe);
        mLlSetFg = findViewById(R.id.fg_ll_set);
        mLlCompleteFg = findViewById(R.id.fg_ll_complete);
        mAuthePhone = findViewById(R.id.fg_authe_phone_et);
        mAutheVercode = findViewById(R.id.fg_authe_vercode_et);
        mVeriGetCode = findViewById(R.id.fg_veri_get_code);
        mVeriGetCode.setOnClickListener(this);
        mAuthePhoneTip = findViewById(R.id.fg_authe_phone_tip);
        mNewPwd2 = findViewById(R.id.fg_new_pwd2_et);
        mNewPwd1 = findViewById(R.id.fg_new_pwd1_et);
        mCompleteReturnFg = findViewById(R.id.fg_complete_return);
        mCompleteReturnFg.setOnClickListener(this);
        mCountdownTv = findViewById(R.id.countdownTv);
        mRemindTv = findViewById(R.id.fg_remind_tv);
        mAtRemindTv = findViewById(R.id.fg_at_remind_tv);
        mSetRemindTv = findViewById(R.id.fg_set_remind_tv);
        mNoticeFg = findViewById(R.id.fg_notice);

        CheckBox showPwd1 = findViewById(R.id.show_pwd1);
        CheckBox showPwd2 = findViewById(R.id.show_pwd2);
        // Switches between plain and masked text, then refocuses the field and moves the cursor to
        // the end so typing continues after the existing text.
        showPwd1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                mNewPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance()) ;
            }else{
                mNewPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance()) ;
            }
            mNewPwd1.requestFocus();
            mNewPwd1.setSelection(mNewPwd1.getText().length());
        });

        showPwd2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                mNewPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance()) ;
            }else{
                mNewPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance()) ;
            }
            mNewPwd2.requestFocus();
            mNewPwd2.setSelection(mNewPwd2.getText().length());
        });
    }
    /**
     * Server result from the account check; nextStep copies it into the phone tip on step 2, and
     * it stays empty until that check succeeds.
     */
    String phoneTipMsg = "";

    private void loadVerifyCode() {

        // The current time is appended as the query so every request URL is different and an
        // earlier captcha image is not reused from a cache.
        String url = YUOAConfig.URL_BASE + "torlarioApp/ForgotPassword/PictureCheckCode?" + System.currentTimeMillis();
                ItServiceUtil.INSTANCE.loadImg(url, mVeriCodeIvFg, new ItServiceUtil.OnRequestCallBack() {
                    @Override
                    public void onFailed(int errcode, String errMsg) {
                    }

                    @Override
                    public void onSucceed(String result ) {
                    }
                });
    }

    /**
     * 0 = account check, 1 = SMS code check, 2 = password reset; after the last step it becomes 3,
     * which no OK branch handles.
     */
    private int action = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.ok) {
            if (action == 0) {
                checkIsNomalUser();
            } else if (action == 1) {
                checkIsVerificationCode();
            } else if (action == 2) {
                resetPassword();
            }
        } else if (id == R.id.fg_veri_code_iv) {
            loadVerifyCode();
        } else if (id == R.id.fg_veri_get_code) {
            checkIsNomalMobile();
        } else if (id == R.id.fg_complete_return) {
            finish();
        }
    }

    private void nextStep() {
        // Advances by one and wraps: with getCurrentStep() at 4 and getStepCount() at 4, the next
        // value 5 exceeds the count and becomes 1.
        int currentStep = mTtepView.getCurrentStep() + 1;
        if (currentStep > mTtepView.getStepCount()) {
            currentStep = 1;
        }
        mTtepView.selectedStep(currentStep);

        mLlAcdountFg.setVisibility(View.GONE);
        mLlAutheFg.setVisibility(View.GONE);
        mLlSetFg.setVisibility(View.GONE);
        mLlCompleteFg.setVisibility(View.GONE);

        if (currentStep == 1) {
            mLlAcdountFg.setVisibility(View.VISIBLE);
        } else if (currentStep == 2) {
            mLlAutheFg.setVisibility(View.VISIBLE);
            mAuthePhoneTip.setText(phoneTipMsg);
        } else if (currentStep == 3) {
            mLlSetFg.setVisibility(View.VISIBLE);
            mNoticeFg.setVisibility(View.VISIBLE);
        } else if (currentStep == 4) {
            mLlCompleteFg.setVisibility(View.VISIBLE);
            mNoticeFg.setVisibility(View.GONE);
        }
        // Keeps the OK dispatch in step with the view; for example, step 2 gives action 1, so the
        // next OK press calls checkIsVerificationCode.
        action = currentStep - 1;
    }

    public void checkIsNomalUser() {
        mRemindTv.setVisibility(View.GONE);
        // Both inputs are checked locally first; an empty one shows a message and sends no
        // request.
        String account = mAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            mRemindTv.setVisibility(View.VISIBLE);
            mRemindTv.setText("账号不能为空");
            return;
        }
        String confirmPwd = mConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            mRemindTv.setVisibility(View.VISIBLE);
            mRemindTv.setText("验证码不能为空");
            return;
        }

        String url = YUOAConfig.URL_BASE + "torlarioApp/ForgotPassword/checkIsNomalUser";

        Map<String, Object> params = new HashMap<>();
        params.put("loginName", account);
        // The text of the second field is sent as checkCode together with the login name.
        params.put("checkCode", confirmPwd);

        ItServiceUtil.INSTANCE.post1(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errcode, String errMsg) {
                try {
                    mRemindTv.setVisibility(View.VISIBLE);
                    mRemindTv.setText(errMsg + "");
                    // A new captcha is loaded after every failure, so the user has to read the new
                    // image before retrying.
                    loadVerifyCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucceed(String result) {
                // Stored before nextStep because nextStep reads phoneTipMsg when it shows step 2.
                phoneTipMsg =  result ;
                nextStep();
                mRemindTv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * First half of the "get code" chain: the phone number is validated by the server, and only on
     * success is the SMS requested.
     */
    public void checkIsNomalMobile() {
        mAtRemindTv.setVisibility(View.GONE);
        String mobilePhoneNo = mAuthePhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobilePhoneNo)) {
            mAtRemindTv.setVisibility(View.VISIBLE);
            mAtRemindTv.setText("手机号不能为空");
            return;
        }
        String url = YUOAConfig.URL_BASE + "torlarioApp/ForgotPassword/checkIsNomalMobile";

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhoneNo", mobilePhoneNo);
        ItServiceUtil.INSTANCE.post1(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errcode, String errMsg) {
                try {
                    mAtRemindTv.setVisibility(View.VISIBLE);
                    mAtRemindTv.setText(errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucceed(String result) {
                sendVerificationCode();
            }
        });
    }

    public void sendVerificationCode() {
        // Reads the phone field again instead of taking it from checkIsNomalMobile, so it also
        // works when called on its own.
        String mobilePhoneNo = mAuthePhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobilePhoneNo)) {
            mAtRemindTv.setVisibility(View.VISIBLE);
            mAtRemindTv.setText("手机号不能为空");
            return;
        }
        String url = YUOAConfig.URL_BASE + "torlarioApp/ForgotPassword/sendVerificationCode";

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhoneNo", mobilePhoneNo);
        ItServiceUtil.INSTANCE.post1(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errcode, String errMsg) {
                try {
                    mAtRemindTv.setVisibility(View.VISIBLE);
                    mAtRemindTv.setText(errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucceed(String result ) {
                ToastUtil.showToast(ForgetPwdActivity.this, "短信验证已发送");
                // Starts the resend cooldown only after the server accepts the request.
                countDown1();
            }
        });
    }

    public void checkIsVerificationCode() {
        String verificationCode = mAutheVercode.getText().toString().trim();
        if (TextUtils.isEmpty(verificationCode)) {
            mAtRemindTv.setVisibility(View.VISIBLE);
            mAtRemindTv.setText("验证码不能为空");
            return;
        }

        String url = YUOAConfig.URL_BASE + "torlarioApp/ForgotPassword/checkIsVerificationCode";

        Map<String, Object> params = new HashMap<>();
        // Only the code is sent; the phone number is not part of this request.
        params.put("verificationCode", verificationCode);

        ItServiceUtil.INSTANCE.post1(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errcode, String errMsg) {
                try {
                    mAtRemindTv.setVisibility(View.VISIBLE);
                    mAtRemindTv.setText(errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucceed(String result ) {
                nextStep();
            }
        });
    }

    public void resetPassword() {
        mSetRemindTv.setVisibility(View.GONE);
        String newPassword = mNewPwd1.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            mSetRemindTv.setVisibility(View.VISIBLE);
            mSetRemindTv.setText("密码不能为空");
            return;
        }
        // Both entries must be non-empty; this method does not compare them and sends both values
        // to the server.
        String resetNewPassword = mNewPwd2.getText().toString().trim();
        if (TextUtils.isEmpty(resetNewPassword)) {
            mSetRemindTv.setVisibility(View.VISIBLE);
            mSetRemindTv.setText("密码不能为空");
            return;
        }

        String url = YUOAConfig.URL_BASE + "torlarioApp/ForgotPassword/resetPassword";

        Map<String, Object> params = new HashMap<>();
        params.put("newPassword", newPassword);
        params.put("resetNewPassword", resetNewPassword);

        ItServiceUtil.INSTANCE.post1(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errcode, String errMsg) {
                try {
                    mSetRemindTv.setVisibility(View.VISIBLE);
                    mSetRemindTv.setText(errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucceed(String result) {
                mSetRemindTv.setVisibility(View.GONE);
                // OK is hidden before advancing, so the completion step has no button that would
                // dispatch action 3.
                mOk.setVisibility(View.GONE);
                nextStep();
                // Starts the short countdown that closes the screen.
                countDown2();
            }
        });
    }

    /**
     * Only the most recent timer is held, so countDown2 cancels the SMS timer before replacing it.
     */
    private CountDownTimer timer;

    public void countDown1() {
        // 59-second cooldown with one-second ticks; a tick at 58,998 ms left shows 58 + 1 = "59s".
        timer = new CountDownTimer(59000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mVeriGetCode != null)
                    runOnUiThread(() -> {
                        mVeriGetCode.setClickable(false);
                        // The link stays disabled while the countdown runs, so no second SMS can
                        // be requested until onFinish enables it again.
                        mVeriGetCode.setEnabled(false);
                        mVeriGetCode.setText((millisUntilFinished / 1000 + 1) + "s");
                    });
            }

            @Override
            public void onFinish() {
                if (mVeriGetCode != null)
                    runOnUiThread(() -> {
                        mVeriGetCode.setText("获取");
                        mVeriGetCode.setClickable(true);
                        mVeriGetCode.setEnabled(true);
                    });
                cancel();
            }

        };
        timer.start();
    }

    public void countDown2() {
        if (timer != null)
            timer.cancel();
        // Three-second auto-close: a tick at 2,998 ms left shows 2 + 1 = "3", and onFinish then
        // closes the activity.
        timer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mCountdownTv != null)
                    runOnUiThread(() -> {
                        mCountdownTv.setClickable(false);
                        mCountdownTv.setEnabled(false);
                        mCountdownTv.setText((millisUntilFinished / 1000 + 1) + "");
                    });
            }

            @Override
            public void onFinish() {
                cancel();
                finish();
            }

        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever countdown is still running, so its callbacks no longer update views or
        // call finish after the activity is destroyed.
        if (timer != null)
            timer.cancel();
    }
}
