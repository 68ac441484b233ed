/*
 * Shows a page in a full-screen web view, taking its address and header title from the launching
 * intent. It closes itself when no address is given, and the back button also closes it.
 */
package fox.core.protocol;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import fox.core.base.BaseActivity;
import fox.core.file.FileAccessor;
import fox.core.view.YuWebView;

/**
 * 隐私协议页面
 */
public class PrivacyServiceProtocolActivity extends BaseActivity {

    private YuWebView mWebView;
    private String startUrl;

    public static final String EXTRA_KEY_START_URL = "extra_key_start_url";
    public static final String EXTRA_KEY_TITLE = "extra_key_Title";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_protocol);
        // 加载URL
        startUrl = this.getIntent().getStringExtra(EXTRA_KEY_START_URL);
        if (TextUtils.isEmpty(startUrl)) {
            //无链接地址
            this.finish();
            return;
        }
        FrameLayout layout = findViewById(R.id.webViewFl);
        // Any views already in the container are removed so that only the new web view fills it.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        mWebView = new YuWebView(this);
        layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        startWeb();
        ImageView imageView = findViewById(R.id.ivBack);
        imageView.setOnClickListener(v -> this.finish());

        TextView tvTitle = findViewById(R.id.tvTitle);
        // A missing title extra leaves the header empty.
        tvTitle.setText(this.getIntent().getStringExtra(EXTRA_KEY_TITLE));
    }

    private boolean startWeb() {
        if (!startUrl.startsWith("http://")
                && !startUrl.startsWith("https://")
                && !startUrl.startsWith("file:///")) {
            startUrl = "file:///" + FileAccessor.getInstance().convert2AbsFullPath(startUrl);
        }
        mWebView.loadUrl(startUrl, null);
        return true;
    }
}
