/*
 * Opens a test-environment switcher when the device is shaken. An accelerometer listener detects a
 * strong jolt and shows a dialog listing built-in and previously entered URLs, plus a text field.
 * Choosing a URL stores it in a preference-backed history, loads it in a new WebViewFragment
 * placed in the activity's web view container, and reports that fragment through
 * OnWebViewFragmentChange. init wires it all together: it keeps the activity weakly, installs the
 * shake listener, and registers Application lifecycle callbacks. These listen to the sensor while
 * an activity is resumed and release it when that activity pauses.
 */
package fox.app.test;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.google.gson.reflect.TypeToken;

import fox.app.R;
import fox.core.Platform;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.json.GsonHelper;
import fox.core.view.WebViewFragment;
import fox.core.view.YuWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShakeUtils implements SensorEventListener {
    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener = null;
    /**
     * Threshold in m/s² that a single accelerometer axis must exceed. Gravity alone gives about
     * 9.8 on one axis, so passing it takes a sharp movement.
     */
    private static final int SENSOR_VALUE = 16;
    /**
     * Time of the last accepted shake. It starts at 0, so the first reading is never held back by
     * the one-second gap.
     */
    private long preTime;

    /**
     * Built-in targets, which getUrls puts ahead of the saved history on every read.
     */
    private static List<String> DEFAULT_URLS = new ArrayList<>();
    static {
        DEFAULT_URLS.add("http://203.0.113.10:9527/yu-app");
        DEFAULT_URLS.add("http://203.0.113.10:9527/yu-test");
        DEFAULT_URLS.add("http://203.0.113.10:9527/yu-native");
        DEFAULT_URLS.add("http://203.0.113.20:18080/yu-test");
    }
    private static String jsSdkVersion = null;
    private static String appVersion = null;
    /**
     * Receives each WebViewFragment created from the dialog, right after its replace transaction
     * is committed.
     */
    public interface OnWebViewFragmentChange {
        void onChange(WebViewFragment webViewFragment);
    }

    /**
     * Static and weak, so it points at the activity from the latest init call without keeping it
     * alive. addFragment stops once it is cleared.
     */
    private static WeakReference<FragmentActivity> mReferenceActivity;

    /**
     * Private constructor, so instances come only from init.
     */
    private ShakeUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Each call builds a separate detector with its own lifecycle callbacks. mReferenceActivity is
     * overwritten, so every detector's dialog loads into the activity from the last call.
     */
    public static void init(final FragmentActivity activity, final OnWebViewFragmentChange fragmentChange) {
        LogHelper.info(ShakeUtils.class, " init shakeUtils");
        mReferenceActivity = new WeakReference<>(activity);
        ShakeUtils shakeUtils = new ShakeUtils(activity.getApplicationContext());
        shakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
            // Prevents stacking dialogs while shakes keep arriving. Only the dismiss listener
            // clears it, so every dismissal path re-enables the next shake.
            private boolean mShowed = false;

            @Override
            public void onShake() {
                LogHelper.info(ShakeUtils.class, " init shakeUtils mShowed " + mShowed);
                if (!mShowed) {
                    mShowed = true;
                    Context context = Platform.getInstance().getContext();
                    final EditText editText = new EditText(context);
                    LinearLayout.LayoutParams editparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    editText.setHint(R.string.app_test_environment_switch_edit_hint);
                    editText.setLayoutParams(editparams);
                    editText.setPadding(40, 30, 40, 30);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(params);
                    // The empty layout goes into the dialog now and is filled below, in this
                    // order: app version, optional SDK version, URL rows, text field, Go button.
                    final Dialog dialog = new YuAlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.app_test_environment_switch_title))
                            .setView(linearLayout)
                            .setCloseButtonEnable(false)
                            .create();
                    // Tapping outside or pressing back both dismiss the dialog, which runs the
                    // dismiss listener and clears mShowed.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mShowed = false;
                            LogHelper.info(ShakeUtils.class, "dialog on dissmiss");
                        }
                    });

                    TextView appVersion = new TextView(context);
                    appVersion.setText("Android版本：v" + AppUtils.getVersionName(context));
                    appVersion.setPadding(40, 30, 40, 30);
                    appVersion.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                    linearLayout.addView(appVersion);


                    // The SDK row appears only when YuWebView holds a non-empty jsSdkVersion.
                    if (!TextUtils.isEmpty(YuWebView.jsSdkVersion)) {
                        TextView jsSdkVersion = new TextView(context);
                        jsSdkVersion.setText("FoxSdk版本：" + YuWebView.jsSdkVersion);
                        jsSdkVersion.setPadding(40, 30, 40, 30);
                        jsSdkVersion.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                        linearLayout.addView(jsSdkVersion);
                    }

                    List<String> urls = getUrls();
                    if (!urls.isEmpty()) {
                        for (final String s : urls) {
                            TextView testUrl = new TextView(context);
                            testUrl.setText(s);
                            testUrl.setPadding(40, 30, 40, 30);
                            testUrl.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                            testUrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The load waits 200 ms so the keyboard is hidden and the
                                    // dialog dismissed first. s is captured per row, so each row
                                    // loads its own URL.
                                    editText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogHelper.info(ShakeUtils.class, "dialog dissmiss 2");
                                            Log.i("log ShakeUtils", "dialog dissmiss 2 isdebug " + AppUtils
                                                    .isDebug());
                                                if (!TextUtils.isEmpty(s)) {
                                                    saveUrl(s);
                                                    addFragment(s);
                                                }
                                        }
                                    }, 200);
                                    KeyBoardCancle(editText);
                                    dialog.dismiss();
                                }
                            });
                            linearLayout.addView(testUrl);
                        }
                    }
                    linearLayout.addView(editText);


                    Button button = new Button(context);
                    button.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                    button.setText("Go");
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
                    buttonParams.bottomMargin = 40;
                    button.setPadding(40, 30, 40, 30);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            editText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogHelper.info(ShakeUtils.class, "dialog dissmiss 2");
                                    Log.i("log ShakeUtils", "dialog dissmiss 2 isdebug " + AppUtils
                                            .isDebug());
                                    // The text is read when the delayed task runs, after the
                                    // dialog is gone. An empty field does nothing.
                                    String url = editText.getText().toString();
                                    if (!TextUtils.isEmpty(url)) {
                                        saveUrl(url);
                                        addFragment(url);
                                    }
                                }
                            }, 200);
                            KeyBoardCancle(editText);
                            dialog.dismiss();
                        }
                    });
                    linearLayout.addView(button, buttonParams);
                    dialog.show();
                }
            }

            // Hides the soft keyboard for the view's window. It is called before dismiss.
            public void KeyBoardCancle(View view) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            private List<String> getUrls() {
                // History is a JSON string list stored under webHistoryUrl. When parsing yields
                // null, an empty list is used instead.
                String s = (String) PreferencesUtil.getInstance().getParam("webHistoryUrl", "");
                List<String> urls = (List<String>) GsonHelper.toJsonObject(s, new TypeToken<List<String>>() {
                }.getType());
                if (urls == null) {
                    urls = new ArrayList<>();
                }
                // Defaults are prepended on every read. Any saved copies of them are dropped from
                // the list first, so each is listed once.
                urls.removeAll(ShakeUtils.DEFAULT_URLS);
                urls.addAll(0, ShakeUtils.DEFAULT_URLS);
                return urls;
            }

            // Reads, appends to and writes back the whole list each time. One trailing slash is
            // cut first, e.g. "x/app/" becomes "x/app", so both forms count as one entry, and an
            // existing entry keeps its place. Defaults picked from the dialog are saved too, but
            // getUrls drops them from the saved list.
            private void saveUrl(String url) {
                String s = (String) PreferencesUtil.getInstance().getParam("webHistoryUrl", "");
                List<String> urls = (List<String>) GsonHelper.toJsonObject(s, new TypeToken<List<String>>() {
                }.getType());
                if (urls == null) {
                    urls = new ArrayList<>();
                }
                url = url.endsWith("/") ? url.substring(0, url.lastIndexOf("/")) : url;
                if (!urls.contains(url)) {
                    urls.add(url);
                }

                PreferencesUtil.getInstance().saveParam("webHistoryUrl", GsonHelper.toJsonString(urls));
            }

            private void addFragment(String url) {
                // init may not have run, or the activity may be gone since the dialog opened. In
                // either case nothing loads.
                if (ShakeUtils.mReferenceActivity == null) {
                    return;
                }
                FragmentActivity activity = ShakeUtils.mReferenceActivity.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The web view starts loading before its fragment is attached. replace drops
                // whatever fragment held webViewContainer, and commit is asynchronous, so onChange
                // can run before the fragment is attached.
                WebViewFragment webViewFragment = new WebViewFragment();
                YuWebView webView = new YuWebView(activity);
                webView.setmUrl(url);
                webViewFragment.setWebView(webView);
                webView.startWeb();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, webViewFragment).commit();
                if (fragmentChange != null) {
                    fragmentChange.onChange(webViewFragment);
                }
            }
        });
        // Registered on the Application, so the callbacks fire for every activity, not only the
        // one passed in.
        activity.getApplication().registerActivityLifecycleCallbacks(new ShakeUtils.ActivityLifecycleMonitor(shakeUtils));
    }

    void setOnShakeListener(OnShakeListener listener) {
        this.mOnShakeListener = listener;
    }

    /**
     * Listens to the default accelerometer at normal rate. onPause removes this listener from all
     * sensors.
     */
    void onResume() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    void onPause() {
        mSensorManager.unregisterListener(this);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        long currentTime = System.currentTimeMillis();
        long subTime = currentTime - preTime;
        // Drops readings within one second of the last accepted shake. For a shake at t, a reading
        // at t+400 ms is ignored and one at t+1200 ms is checked again.
        if (subTime < 1000) {
            System.out.println("onSensorChanged=====> currentTime:" + currentTime + " preTime:" + preTime + " subtime:" + subTime);
            return;
        }
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // One axis over 16 is enough. Values 3, 17.2, 9.8 pass on y, while 12, 12, 12 fail
            // even though their combined magnitude is larger.
            if ((Math.abs(values[0]) > SENSOR_VALUE || Math.abs(values[1]) > SENSOR_VALUE || Math.abs(values[2]) > SENSOR_VALUE)) {
                System.out.println("onSensorChanged=====> X:" + values[0] + " Y:" + values[1] + " Z:" + values[2]);
                // preTime moves only on an accepted shake, so weak readings never extend the quiet
                // period.
                preTime = currentTime;
                if (mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    interface OnShakeListener {
        void onShake();
    }

    /**
     * Holds the detector strongly for as long as the Application keeps these callbacks. Only pause
     * and resume act on it.
     */
    static class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
        ShakeUtils mShakeUtils;

        private ActivityLifecycleMonitor(ShakeUtils shakeUtils) {
            mShakeUtils = shakeUtils;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mShakeUtils.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mShakeUtils.onResume();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
