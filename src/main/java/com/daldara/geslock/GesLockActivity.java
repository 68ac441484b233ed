/*
 * Runs a full-screen gesture-pattern screen that, depending on the action type from its launch
 * intent, records a new pattern, checks a draw against a stored pattern, or checks the old pattern
 * and then records a new one. Each completed draw from GestureLockView goes to onComplete, which
 * updates the second tip line and reports accepted patterns through setResult to the callback held
 * by GestureLockManager. That callback must be registered before launch, since configGestureLock
 * reads it only once, in onCreate. Package-local broadcasts, handled by the inner receiver, close
 * the screen or replace its tip text.
 */
package com.daldara.geslock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daldara.geslock.listener.OnGesLockCallBack;
import com.daldara.geslock.listener.OnGestureLockListener;
import com.daldara.geslock.painter.JDFinancePainter;
import com.daldara.geslock.view.GesCircleImageView;

public class GesLockActivity extends Activity implements View.OnClickListener {

    private static String TAG = "ges";
    private GesCircleImageView mLogo;
    private TextView mTips1;
    private TextView mTips2;
    private TextView mBtnMore, mTvNext;
    private GestureLockView mGestureLockView;
    private GesLockRecevier mRecevier;

    private int gesActionType = 1;      //手势action  0-设置手势  1-解锁手势  2-修改手势
    private int gesEntryCount;          //绘制手势次数
    /**
     * Holds the stored pattern in verify and change modes, and the first draw of a new pattern in
     * set mode and after change verification; setResult empties it.
     */
    private String tempGesText = "";    //手势密码：老密码、第一次输入密码
    /**
     * Draws whose pattern string is shorter than this are rejected before any mode logic, leaving
     * gesEntryCount and tempGesText untouched.
     */
    private int minPointCount = 4;
    private String tips1;               //一级提示
    private String tips2 = "";              //二级提示
    private String nextBtnName = "";         //按钮名字
    /**
     * Read only in change mode; once set to true it stays true for the life of the activity.
     */
    private boolean isVerified = false; //是否验证证密通过
    /**
     * Overwritten in initView with the error color resource before any draw can complete.
     */
    private int defultErrColor = 0x00000000;
    private boolean showMoreBtn = true;

    private OnGesLockCallBack gesCallBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ges);

        // An absent or empty old pattern leaves tempGesText empty, which in verify mode means any
        // draw long enough is accepted.
        String oldPwd = getIntent().getStringExtra("oldGesPwd");
        if (!TextUtils.isEmpty(oldPwd)) {
            tempGesText = oldPwd;
        }
        // Falls back to set mode (0) when the extra is missing, replacing the field's initial
        // value.
        gesActionType = getIntent().getIntExtra("gesActionType", 0);
        tips1 = getIntent().getStringExtra("tips1");
        if (TextUtils.isEmpty(tips1)) {
            tips1 = "";
        }
        tips2 = getIntent().getStringExtra("tips2");
        if (TextUtils.isEmpty(tips2)) {
            tips2 = "";
        }
        nextBtnName = getIntent().getStringExtra("nextBtnName");
        if (TextUtils.isEmpty(nextBtnName)) {
            nextBtnName = "跳过";
        }
        showMoreBtn = getIntent().getBooleanExtra("showMoreBtn", true);

        initView();

        // Registered after initView so tip updates from the receiver find mTips2 already assigned.
        registerReciver();
    }

    private void registerReciver() {
        mRecevier = new GesLockRecevier();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GestureLockManager.ACTION_FINISH_GES_ACTIVITY);
        filter.addAction(GestureLockManager.ACTION_GES_INFO);
        // On API 33 and up the receiver must declare its export state; it is not exported, and the
        // manager's broadcasts set the package so they still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRecevier, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRecevier, filter);
        }
    }

    private void initView() {
        defultErrColor = getResources().getColor(R.color.colorGesErrorColor);
        mLogo = (GesCircleImageView) findViewById(R.id.ges_iv_logo);
        mLogo.setImageResource(R.drawable.ges_icon);
        mTips1 = (TextView) findViewById(R.id.ges_tv_tips1);//提示1 文案
        mTips2 = (TextView) findViewById(R.id.ges_iv_tips2);//提示2 文案
        mTips1.setText(tips1);
        mTips2.setText(tips2);
        mGestureLockView = (GestureLockView) findViewById(R.id.ges_lock_view);
        mBtnMore = (TextView) findViewById(R.id.more_btn);
        mBtnMore.setOnClickListener(this);

        mGestureLockView.setPainter(new JDFinancePainter());
        mGestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
                mTips2.setTextColor(getResources().getColor(R.color.colorGesTxtBlack1));
            }

            @Override
            public void onProgress(String rawPassword) {
            }

            @Override
            public void onComplete(String rawPassword) {
                // Empty results are ignored without clearing the view.
                if (TextUtils.isEmpty(rawPassword)) {
                    return;
                }
                //点数过少
                if (rawPassword.length() < minPointCount) {
                    // Example: a 3-character pattern fails here, shows the hint and is cleared;
                    // gesEntryCount is not advanced, so it does not count as a set-mode attempt.
                    mTips2.setText("至少连接4个点");
                    mTips2.setTextColor(defultErrColor);
                    mGestureLockView.clearView();
                    return;
                }

                //设置手势
                if (gesActionType == 0) {
                    // The count is reset after a mismatch, so the next draw starts over as a new
                    // first pattern.
                    gesEntryCount++;
                    // The first accepted draw is only stored and the second is compared with it.
                    // Example: drawing A then A reports A; drawing A then B shows the mismatch
                    // tip, and the next draw is then stored as a new first draw.
                    if (gesEntryCount == 1) {
                        mTips2.setText("请再次绘制解锁图案");
                        tempGesText = rawPassword;
                    } else {
                        if (rawPassword.equals(tempGesText)) {
                            mTips2.setText("设置成功");
                            setResult(rawPassword);
                        } else {
                            mTips2.setText("两次手势输入不一致，请重新输入");
                            mTips2.setTextColor(defultErrColor);
                            gesEntryCount = 0;
                        }
                    }
                    // Clearing after each branch resets the drawn pattern so the next attempt
                    // starts blank.
                    mGestureLockView.clearView();
                } else if (gesActionType == 1) {
                    // With a stored pattern, a match is reported and a miss only shows the failure
                    // tip, with no attempt limit. With none stored, the draw is reported as it is.
                    if (!TextUtils.isEmpty(tempGesText)) {
                        if (rawPassword.equals(tempGesText)) {
                            setResult(rawPassword);
                        } else {
                            mTips2.setText("手势解锁失败，请再试一次");
                            mTips2.setTextColor(defultErrColor);
                        }
                    } else {
                        setResult(rawPassword);
                    }
                    mGestureLockView.clearView();
                } else if (gesActionType == 2) {
                    // Change mode runs in two phases: the old pattern must match before isVerified
                    // flips, then a two-draw confirmation like set mode runs, overwriting
                    // tempGesText with the first new draw.
                    if (!isVerified) {
                        if (rawPassword.equals(tempGesText)) {
                            isVerified = true;
                            mTips2.setVisibility(View.VISIBLE);
                            mTips2.setText("请输入新的手势密码");
                        } else {
                            mTips2.setText("手势解锁失败，请再试一次");
                            mTips2.setTextColor(defultErrColor);
                        }
                    } else {
                        gesEntryCount++;
                        if (gesEntryCount == 1) {
                            mTips2.setText("请再次输入手势密码");
                            tempGesText = rawPassword;
                        } else {
                            if (rawPassword.equals(tempGesText)) {
                                setResult(rawPassword);
                            } else {
                                mTips2.setText("两次手势输入不一致，请重新输入");
                                mTips2.setTextColor(defultErrColor);
                            }
                        }
                    }
                    mGestureLockView.clearView();
                }
            }

        });

        configGestureLock();

        mTvNext = (TextView) findViewById(R.id.next_tv);//下方按钮
        mTvNext.setOnClickListener(this);

        // true shows the more button and hides the next button; false does the reverse.
        if (showMoreBtn) {
            mBtnMore.setVisibility(View.VISIBLE);
            mTvNext.setVisibility(View.GONE);
        } else {
            mBtnMore.setVisibility(View.GONE);
            mTvNext.setVisibility(View.VISIBLE);
        }
        mTvNext.setText(nextBtnName);
    }

    /**
     * With no callback registered, styling and icon loading are skipped, and results and button
     * clicks are dropped, because setResult and onClick check gesCallBack for null.
     */
    private void configGestureLock() {
        gesCallBack = GestureLockManager.getInstance().getGesCallBack();
        if (gesCallBack == null) {
            Log.e(TAG, "callback can not be NULL");
            return;
        }
        mGestureLockView.setNormalColor(getResources().getColor(R.color.colorGesNormalColor));
        mGestureLockView.setPressColor(getResources().getColor(R.color.colorGesPressColor));
        mGestureLockView.setErrorColor(getResources().getColor(R.color.colorGesErrorColor));
        mGestureLockView.setUseAnim(true);
        mGestureLockView.setLineThickness(3);

        gesCallBack.onLoadIcon(mLogo);
    }

    /**
     * Empties tempGesText before passing the action type and pattern to the callback. Nothing here
     * finishes the activity; the finish broadcast sent by GestureLockManager.hide does that.
     */
    private void setResult(String rawPassword) {
        tempGesText = "";
        if (gesCallBack != null)
            gesCallBack.onResult(gesActionType, rawPassword);

        if (mGestureLockView != null)
            mGestureLockView.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
    }

    @Override
    public void onClick(View view) {
        // Forwards clicks with the tags more or next so the callback can tell the two buttons
        // apart.
        if (view.getId() == R.id.more_btn) {
            if (gesCallBack != null) {
                gesCallBack.onClick(view, "more");
            }
        } else if (view.getId() == R.id.next_tv) {
            if (gesCallBack != null) {
                gesCallBack.onClick(view, "next");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReciver in onCreate, so the receiver lives exactly as long as the
        // activity.
        if (mRecevier != null)
            unregisterReceiver(mRecevier);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;//手势验证时，屏蔽返回键
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles the two manager broadcasts: the finish action closes the activity; the info action
     * replaces the second tip with the tips2 extra, colored as an error or as normal text
     * according to isErrorMsg.
     */
    private class GesLockRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (GestureLockManager.ACTION_FINISH_GES_ACTIVITY.equals(intent.getAction())) {
                GesLockActivity.this.finish();
            } else if (GestureLockManager.ACTION_GES_INFO.equals(intent.getAction())) {
                if (intent != null) {
                    String info = intent.getStringExtra("tips2");
                    boolean isErrorMsg = intent.getBooleanExtra("isErrorMsg", false);
                    if (mTips2 != null) {
                        mTips2.setText(info);
                        if (isErrorMsg) {
                            mTips2.setTextColor(defultErrColor);
                        } else {
                            mTips2.setTextColor(getResources().getColor(R.color.colorGesTxtBlack1));
                        }
                    }
                }
            }
        }
    }

}
