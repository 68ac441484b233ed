/*
 * Login screen that pre-fills the user name and, when "remember password" was saved, the password,
 * by decrypting values from shared preferences with LoginHelper.mKey. It then passes the restored
 * name and the relevant views to LoginHelper.checkUserLoginInfo, which decides between the
 * fingerprint and password layouts. Login and dialog actions are delegated to LoginHelper, which
 * is created in initView and released in onDestroy. A login attempt is refused with a toast until
 * the agreement radio button has been checked.
 */
package cn.com.torlario.yuoa.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.utils.SPUtils;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.view.CircleImageView;

import fox.core.protocol.PrivacyServiceProtocolDialog;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    private Context context;
    private CircleImageView mUserAvatar;
    private EditText mUserName, mPwd;
    private CheckBox mSavePwdCb;
    private Button mLoginIn;
    private TextView moreBtn, moreBtnPwd;
    private RelativeLayout mFingerprintView, mPwdView;
    private TextView mPwdForget, mUserNameFingerprint, mXyUser, mZcUser;
    private ImageView mFingerprintIv;
    private RadioButton mBtnRadio;
    /**
     * Mirrors the agreement radio button; it starts false, so login is blocked until the user
     * checks the button.
     */
    boolean isRead = false;
    private LoginHelper loginHelper;
    /**
     * Static, so the value is shared across instances and outlives this activity; it is loaded
     * from preferences in initView and then kept in step with the checkbox.
     */
    public static boolean isRememberPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        context = this;
        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);
        initView();
        // Registered after initView because mBtnRadio is only looked up there; doing it earlier
        // would dereference null.
        mBtnRadio.setOnCheckedChangeListener((buttonView,  isCheck) -> {
            isRead = isCheck;
        });
    }

    private void initView() {
        loginHelper = new LoginHelper();
        mUserAvatar = findViewById(R.id.iv_user_avatar);
        mUserName = findViewById(R.id.tv_user_name);
        mPwd = findViewById(R.id.tv_pwd);
        mSavePwdCb = findViewById(R.id.cb_save_pwd);
        // Attached before setChecked is called later in initView, so restoring the saved state
        // also passes through this listener, which just reassigns the same value.
        mSavePwdCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isRememberPwd = true;
            } else {
                isRememberPwd = false;
            }
        });

        mLoginIn = findViewById(R.id.login_in_btn);
        mLoginIn.setOnClickListener(this);
        moreBtn = findViewById(R.id.tv_more);
        moreBtn.setOnClickListener(this);

        moreBtnPwd = findViewById(R.id.tv_more_pwd);
        moreBtnPwd.setOnClickListener(this);

        mFingerprintView = findViewById(R.id.view_fingerprint);
        mPwdView = findViewById(R.id.view_password);

        mUserNameFingerprint = findViewById(R.id.fingerprint_user_name);
        mFingerprintIv = findViewById(R.id.iv_fingerprint);
        mFingerprintIv.setOnClickListener(this);

        mPwdForget = findViewById(R.id.forget_pwd);
        mPwdForget.setOnClickListener(this);

        mBtnRadio = findViewById(R.id.radio_btn);

        mXyUser = findViewById(R.id.user_xy);
        mXyUser.setOnClickListener(this);

        mZcUser = findViewById(R.id.user_zc);
        mZcUser.setOnClickListener(this);

        // 是否存在历史登陆
        String userName = (String) SPUtils.get(context, "userName", "");
        // An empty stored name means no earlier login, so the password-options entry is hidden; if
        // decryption fails, the name becomes empty but is still written into both fields.
        if (!TextUtils.isEmpty(userName)) {
            try {
                userName = DESUtil.decrypt(userName, LoginHelper.mKey);
            } catch (Exception e) {
                e.printStackTrace();
                userName = "";
            }
            mUserName.setText(userName);
            mUserNameFingerprint.setText(userName);
        }else {
            moreBtnPwd.setVisibility(View.GONE);
        }

        // The cast expects the stored value to be a Boolean, with false when the key is absent.
        isRememberPwd = (boolean) SPUtils.get(context, "isRememberPwd", false);
        if (isRememberPwd) {
            String userPwd = (String) SPUtils.get(context, "userPwd", "");
            try {
                // A failed decryption clears the field instead of showing ciphertext.
                userPwd = DESUtil.decrypt(userPwd, LoginHelper.mKey);
            } catch (Exception e) {
                e.printStackTrace();
                userPwd = "";
            }
            mPwd.setText(userPwd);
        }

        // Runs after decryption, so the helper receives the plain name, or an empty string when
        // there was none or decryption failed.
        loginHelper.checkUserLoginInfo(context,moreBtn, mFingerprintView, mPwdView, mFingerprintIv,userName,moreBtnPwd);

        // The preference key is the plain name followed by "userAvatarUrl"; for name "u1" the key
        // is "u1userAvatarUrl", and an empty name reads plain "userAvatarUrl".
        String avatarUrl = (String) SPUtils.get(this, userName + "userAvatarUrl", "");
        if (!TextUtils.isEmpty(avatarUrl)) {
            LoginUserInfo.userAvatar = avatarUrl;
            ImageLoadUtil.loadAvatar(context, mUserAvatar, avatarUrl, R.mipmap.default_avatar);
        }
        mSavePwdCb.setChecked(isRememberPwd);

        CheckBox mShowPassHidden = findViewById(R.id.show_pwd);
        mShowPassHidden.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                //如果选中，显示密码
                mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                //否则隐藏密码
                mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Refocuses the password field and puts the caret after the last character, so
            // toggling visibility leaves the user ready to keep typing.
            mPwd.requestFocus();
            mPwd.setSelection(mPwd.getText().length());
        });
        // Initial focus goes to the user name, with the caret after any restored text.
        mUserName.requestFocus();
        mUserName.setSelection(mUserName.getText().length());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.login_in_btn) {
            String userName = mUserName.getText().toString();
            String userPwd = mPwd.getText().toString();
            // The agreement check comes before anything else; the name and password are passed to
            // the helper as typed, with no emptiness check here.
            if (!isRead) {
                ToastUtil.showToast(LoginActivity.this, getResources().getString(R.string.login_tip1));
                return;
            }
            loginHelper.toLogin(this,userName, userPwd, 0);
        } else if (id == R.id.tv_more) {
            // Skips showing the bottom dialog while the activity is finishing; "finger" and "pwd"
            // select which options the helper shows.
            if (!isFinishing()){
                loginHelper.showBottomDialog(context,null,"finger");
            }
        } else if (id == R.id.tv_more_pwd) {
            if (!isFinishing()) {
                loginHelper.showBottomDialog(context,null,"pwd");
            }
        } else if (id == R.id.forget_pwd) {
            if (!isFinishing()) {
                Intent forgetPwdIntent = new Intent(this, ForgetPwdActivity.class);
                startActivity(forgetPwdIntent);
            }
        } else if (id == R.id.user_xy) {
            PrivacyServiceProtocolDialog.openUserXY(this);
        } else if (id == R.id.user_zc) {
            PrivacyServiceProtocolDialog.openUserZC(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before initView has created the helper.
        if (null != loginHelper) {
            loginHelper.destroy();
        }
    }
}
