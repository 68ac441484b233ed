/*
 * Shows a full-screen YuWebView inside an activity, loading the URL passed in EXTRA_KEY_START_URL.
 * The activity closes itself at once when that extra is missing or empty. A start URL without an
 * http, https or file scheme is treated as a path and turned into a file URL through FileAccessor.
 */
package fox.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.torlario.mobile.webview.R;

import fox.core.base.BaseActivity;
import fox.core.file.FileAccessor;

public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_KEY_START_URL = "extra_key_start_url";
    private String startUrl;
    private YuWebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_container);
        startUrl = getIntent().getStringExtra(EXTRA_KEY_START_URL);
        if (TextUtils.isEmpty(startUrl)) {
            finish();
            return;
        }
        FrameLayout mWebViewFl = findViewById(R.id.webViewFl);
        // Clears anything already in the container so only the new web view is shown.
        if(mWebViewFl.getChildCount() > 0){
            mWebViewFl.removeAllViews();
        }
        mWebView = new YuWebView(this);
        mWebViewFl.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startWeb();
    }

    private boolean startWeb() {
        if (!startUrl.startsWith("http://") && !startUrl.startsWith("https://") && !startUrl.startsWith("file:///")) {
            startUrl = "file:///" + FileAccessor.getInstance().convert2AbsFullPath(startUrl);
        }
        mWebView.loadUrl(startUrl, null);
        return true;
    }

}
