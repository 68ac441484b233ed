/*
 * Shows a YuWebView in a full-screen dialog whose size, start URL, container id and enter/exit
 * animation come from a Parcelable Builder. Builder.onCreate makes the fragment, hands it the
 * builder and registers it in WebViewDialogPool under the container id; onDestroyView removes that
 * entry again. The builder is saved in onSaveInstanceState and read back in onCreateView, so a
 * recreated dialog keeps its settings. The back key posts a BACK_BUTTON event on YUEventBus
 * without consuming the key.
 */
package fox.core.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

import com.obnozo.framework.callback.ICallback;
import com.torlario.mobile.webview.R;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;

public class WebViewDialogFragment extends DialogFragment {
    private static final String BUILDER_PARAM_KEY = "builder_param_key";
    private final Class TAG = WebViewDialogFragment.class;
    private Builder mBuilder;
    private YuWebView webView;

    /**
     * Must be called before the view is created, because onCreateView and onResume read mBuilder
     * without a null check. Builder.onCreate does this.
     */
    void applyParam(WebViewDialogFragment.Builder builder) {
        this.mBuilder = builder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen dialog style has to be set here, before the dialog itself is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Web_Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the builder given through applyParam is gone, so it is taken from the
        // saved state instead.
        if (savedInstanceState != null) {
            mBuilder = savedInstanceState.getParcelable(BUILDER_PARAM_KEY);
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = mBuilder.animationStyle;
        window.setAttributes(windowParams);
        getDialog().setCanceledOnTouchOutside(false); //注意：这些属性设置要在onCreateView()中进行
        // Below KitKat the window is made fully full-screen. From KitKat on, the status and
        // navigation bars stay but become translucent, so the content draws behind them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View view = inflater.inflate(R.layout.web_webview_dialog_fragment, null);
        webView = view.findViewById(R.id.dialogWebView);
        // The container id serves as both the web view's container id and its web view id.
        webView.setmUrl(mBuilder.startUrl);
        webView.setmContainerId(mBuilder.containerId);
        webView.setWebViewId(mBuilder.containerId);
        webView.startWeb();
        setBackListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both dimensions must be positive for the window to be resized; otherwise it keeps the
        // size from the style. Example: width 800 with height 0 leaves the size unchanged.
        if (mBuilder.width > 0 && mBuilder.height > 0) {
            getDialog().getWindow().setLayout(mBuilder.width, mBuilder.height);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBuilder != null) {
            // Keeps the pool in step with the dialogs on screen, since the back handling in
            // WebViewFragment looks dialogs up there.
            WebViewDialogPool.getInstance().remove(mBuilder.containerId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (mBuilder != null) {
            outState.putParcelable(BUILDER_PARAM_KEY, mBuilder);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns false when the view hasn't been created yet, and true after asking the web view to
     * reload.
     */
    public boolean reloadWeb() {
        if (this.webView != null) {
            this.webView.reload();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects the dialog's settings. It is itself Parcelable, so the same object can be stored in
     * the fragment's saved state.
     */
    public static class Builder implements Parcelable {
        public final static Parcelable.Creator<Builder> CREATOR =
                new Parcelable.Creator<Builder>() {

                    @Override
                    public WebViewDialogFragment.Builder createFromParcel(Parcel source) {
                        return new WebViewDialogFragment.Builder(source);
                    }

                    @Override
                    public Builder[] newArray(int size) {
                        return new Builder[size];
                    }
                };
        private int width;
        private int height;
        private String containerId;
        private String startUrl;
        @StyleRes
        private int animationStyle;

        public WebViewDialogFragment.Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public WebViewDialogFragment.Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public WebViewDialogFragment.Builder setContainerId(String containerId) {
            this.containerId = containerId;
            return this;
        }

        public WebViewDialogFragment.Builder setStartUrl(String url) {
            this.startUrl = url;
            return this;
        }

        /**
         * 根据类型 "1"~"4" 选择对应的动画样式
         */
        public WebViewDialogFragment.Builder setAnimationType(String type) {
            // Any other value, including null or empty, leaves animationStyle as it was, which is
            // 0 unless it was set before.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("1")) {
                    animationStyle = R.style.web_animation_1;
                } else if (type.equals("2")) {
                    animationStyle = R.style.web_animation_2;
                } else if (type.equals("3")) {
                    animationStyle = R.style.web_animation_3;
                } else if (type.equals("4")) {
                    animationStyle = R.style.web_animation_4;
                }
            }
            return this;
        }

        /**
         * Builds the fragment and gives it this builder, then puts it in the pool under
         * containerId, replacing any fragment already stored for that id. It does not show the
         * dialog.
         */
        public WebViewDialogFragment onCreate() {
            LogHelper.info(WebViewDialogFragment.class, " wevviewDialog fragment onCreate ");
            WebViewDialogFragment fragment = new WebViewDialogFragment();
            fragment.applyParam(this);
            WebViewDialogPool.getInstance().put(containerId, fragment);
            return fragment;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Builder() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor exactly: width, height,
            // containerId, startUrl, animationStyle.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.containerId);
            dest.writeString(this.startUrl);
            dest.writeInt(this.animationStyle);
        }

        protected Builder(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.containerId = in.readString();
            this.startUrl = in.readString();
            this.animationStyle = in.readInt();
        }
    }

    /**
     * 设置监听器监听返回按钮事件
     */
    private void setBackListener() {
        // The event is posted on key release only, so one press posts it once. The listener
        // returns false, so the dialog still handles the back key itself afterwards.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                LogHelper.info(WebViewDialogFragment.class, "  onBack ");
                YUEventBus.getInstance().postEvent(YUEventType.BACK_BUTTON, new IEventListener() {
                    @Override
                    public void onEventHandler(EventObject event, ICallback callback) {
                        callback.run("0", "OK", "");
                    }
                });
            }
            return false;
        });
    }

}
