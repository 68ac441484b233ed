/*
 * Shows one YuWebView page named by the "startUrl" extra and finishes when that extra is missing
 * or empty. The "transStatusBar" extra (default true) picks a transparent status bar, plus a
 * keyboard listener that resizes the web view, or else a white one. The "showLoading" extra
 * (default false) shows a loading dialog for http URLs until progress reaches 100. Every key goes
 * to postBackEvent, and file chooser results with request code 1 are turned into file URIs when
 * possible and handed to the chrome client's waiting callbacks.
 */
package cn.com.torlario.yuoa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.torlario.yuoa.common.BaseWebActivity;
import cn.com.torlario.yuoa.utils.OpenFileWebChromeClient;
import cn.com.torlario.yuoa.utils.PathUtils;
import cn.com.torlario.yuoa.utils.SoftKeyBoardListener;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.tencent.smtt.sdk.WebView;

import fox.core.file.FileAccessor;
import fox.core.view.YuWebView;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class MyWebActivity extends BaseWebActivity {

    private YuWebView mWebView;
    private OpenFileWebChromeClient mOpenFileWebChromeClient;
    private String startUrl;
    private boolean transStatusBar = true;
    private LoadingDialog loadingDialog;
    private boolean showLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_my_test);

        transStatusBar = getIntent().getBooleanExtra("transStatusBar",true);
        if(transStatusBar) {
            StatusBarUtils.setTransparentForWindow(this);
        }else{
            StatusBarUtils.setColor(this,getResources().getColor(R.color.colorWhite));
        }
        StatusBarUtils.setDarkMode(this);
        showLoading = getIntent().getBooleanExtra("showLoading",false);

        startUrl = this.getIntent().getStringExtra("startUrl");
        if(TextUtils.isEmpty(startUrl)){
            finish();
        }else{
            LinearLayout ll = (LinearLayout) findViewById(R.id.rootView);
            // Empties the root layout so the new web view is its only child.
            if (ll.getChildCount() > 0) {
                ll.removeAllViews();
            }
            // Each activity instance gets a random container id for its web view.
            String webContainerId = UUID.randomUUID().toString();
            mWebView = new YuWebView(this);
            setWebView();
            mWebView.setmContainerId(webContainerId);
            ll.addView(this.mWebView, new LinearLayout.LayoutParams(-1, -1));
            startWeb();
        }
        if(transStatusBar){
            confgWebViewKeyBoard();
        }
        showLoading();
    }



    private boolean startWeb() {
        if(!startUrl.startsWith("http://")&&!startUrl.startsWith("https://")&&!startUrl.startsWith("file:///")){
            startUrl = "file:///"+FileAccessor.getInstance().convert2AbsFullPath(startUrl);
        }
        // Casting null picks the overload that takes extra headers; no headers are sent.
        mWebView.loadUrl(startUrl, (Map<String, String>) null);
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed and true is returned, so default back handling never runs;
        // postBackEvent handles it.
        postBackEvent(keyCode);
        return true;
    }

    private void confgWebViewKeyBoard(){
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                setHeight(height);
            }

            @Override
            public void keyBoardHide(int height) {
                setHeight(height);
            }
        });
    }

    /**
     * Replaces the layout params with full width and the height given by the keyboard listener.
     */
    private void setHeight(int toHeight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.height = toHeight;
        mWebView.setLayoutParams(lp);
    }

    private void setWebView() {

        mOpenFileWebChromeClient = new OpenFileWebChromeClient(this){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The flag is true only at 100, so progress below 100 from a later load sets it
                // back to false.
                mWebView.setPageCompleted(newProgress==100);
                if(newProgress==100){
                    dismissLoading();
                }
                super.onProgressChanged(webView, newProgress);
            }
        };

        mWebView.setWebChromeClient(mOpenFileWebChromeClient);
    }

    /**
     * 将文件选择结果回传给WebView
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (null != mOpenFileWebChromeClient.mFilePathCallback) {
                Uri result = null;
                // A cancelled pick or missing data leaves result null, and null is passed on to
                // tell the page the chooser ended without a file.
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (null != result) {
                    String filePath = null;
                    // 根据URI获取文件路径
                    try {
                        filePath = PathUtils.getPath(this.getApplicationContext(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When no path can be found, the original URI from the picker is passed on
                    // unchanged.
                    if (filePath != null) {
                        File file = new File(filePath);
                        result = Uri.fromFile(file);
                    }
                    // 将result的值交给WebView
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(result);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }

            // The array-typed callback gets the same single URI wrapped in a one-element array.
            if (null != mOpenFileWebChromeClient.mFilePathCallbacks) {
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (null != result) {
                    String filePath_21 = null;
                    // 根据URI获取文件路径
                    try {
                        filePath_21 = PathUtils.getPath(this.getApplicationContext(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (filePath_21 != null) {
                        File file = new File(filePath_21);
                        result = Uri.fromFile(file);
                    }
                    Uri[] results = new Uri[]{result};
                    // 将result的值交给WebView
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(results);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared after answering, so a later result cannot reach a stale
            // one.
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }
    }

    /**显示加载页*/
    private void showLoading() {
        // Requires the extra and a URL starting with "http", which also covers https.
        if (showLoading&&startUrl!=null&&startUrl.startsWith("http")){
            loadingDialog = new LoadingDialog(this).setMessage("拼命加载中,请稍后...");
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            // Nulled after dismissing, so the later call from onDestroy does nothing.
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog when the page never reached 100 before the activity ended.
        dismissLoading();
    }
}
