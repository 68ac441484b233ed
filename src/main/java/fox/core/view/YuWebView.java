/*
 * Wraps the SDK's WebView as the app's web container: it applies fixed settings, answers requests
 * for the JS SDK script with a bundled asset, injects that same script at each page start and
 * reads the page's reported SDK version once per process. It links itself to the native bridge
 * through YUBridgeManager on construction and again on a later attach, and unlinks on detach;
 * createBridgeRelationship and removeBridgeRelationship add and remove the object exposed to page
 * script. On attach it also registers with the default EventBus and hands Platform a
 * WebViewManager that opens, shows, hides and closes dialog fragments kept in WebViewDialogPool.
 * Screenshot commands arrive as ScreenShotReceiveEvent, are filtered by webview id and visibility,
 * and answers go back as ScreenShotBackEvent. Identity rests only on mWebViewId, through equals
 * and hashCode.
 */
package fox.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import fox.core.Platform;
import fox.core.WebViewManager;
import fox.core.cons.GlobalCode;
import fox.core.event.YUEventBus;
import fox.core.file.FileAccessor;
import fox.core.proxy.screenshot.ScreenShotBackEvent;
import fox.core.proxy.screenshot.ScreenShotReceiveEvent;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.view.screenshot.X5ScreenShot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YuWebView extends WebView {
    /**
     * Null until createBridgeRelationship runs and again after removeBridgeRelationship or a
     * detach path; onAttachedToWindow tests it for null to decide whether to link the bridge
     * again.
     */
    private YUWebViewBridge mYuWebViewBridge;
    /**
     * 记录当前滚动到哪了
     */
    private int mPositionY = 0;
    /**
     * Static, so shared by every instance: once any page reports a non-empty version, no view
     * queries it again. A failed read stores "", which still counts as empty, so the query repeats
     * on the next finished page.
     */
    public static String jsSdkVersion;
    /**
     * page completed
     */
    private boolean isPageCompleted;
    /**
     * True by default; while it is false a screenshot cut is treated as running, so
     * dispatchTouchEvent drops all touches and onPause cancels the cut.
     */
    private boolean isNotCutting = true;
    /**
     * LogHelper takes a Class as its tag, not a String.
     */
    private final Class TAG = YuWebView.class;
    /**
     * Starts true, becomes false on attach and onResume and true again on detach and onPause;
     * onMessageEvent refuses screenshots while it is true.
     */
    public boolean isHide = true;

    /**
     * The super call gets the Activity found by scanForActivity rather than the given context.
     * Field initializers run after that call and before initSetting, so the bridge link made in
     * initSetting sees mWebViewId as "" because initView assigns the real id only afterwards.
     */
    public YuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(scanForActivity( context), attrs, defStyleAttr);
        initSetting();
        initView();
        // Only when the rendering view is the system WebView is whole-document drawing switched
        // on, so that capturePicture in captureBitmapAsync can cover content outside the visible
        // area.
        if (getView() instanceof android.webkit.WebView) {
            LogHelper.info(TAG," webview is native webview");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.webkit.WebView webView = (android.webkit.WebView) getView();
                android.webkit.WebView.enableSlowWholeDocumentDraw();
            }

        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. For
     * example, a theme wrapper around an Activity yields that Activity. A null context, or a chain
     * that ends in a non-Activity base such as the application context, yields null. The manager
     * methods cast this result to FragmentActivity.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null) return null;
        else if (cont instanceof Activity) return (Activity)cont;
        else if (cont instanceof ContextWrapper) return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }

    /**
     * Chains to the three-argument constructor with null attributes and a default style of 0.
     */
    public YuWebView(Context context) {
        this(context, null);
    }

    public  YuWebView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmUrl() {
        return mUrl;
    }

    /**
     * The container id is the key closeSelf uses to remove this view's dialog from
     * WebViewDialogPool.
     */
    public String getmContainerId() {
        return mContainerId;
    }

    public void setmContainerId(String mContainerId) {
        this.mContainerId = mContainerId;
    }

    /**
     * Replaces the id generated in initView; equals, hashCode, the event filter and the bridge
     * cleanup all read it, so change it before the view is stored in any hashed collection.
     */
    public void setWebViewId(String webViewId) {
        this.mWebViewId = webViewId;
    }
    public YUWebViewBridge getmYuWebViewBridge() {
        return mYuWebViewBridge;
    }

    /**
     * 建立相关联系 增加 javascript 接口
     */
    public void createBridgeRelationship(){
        mYuWebViewBridge = new YUWebViewBridge(this);
        mXapiCall = new XapiCall(this);
        Platform.getInstance().runOnUiThread(() -> addJavascriptInterface(mXapiCall,"__FOX_NATIVE_CALL__"));
    }

    /**
     * 移除相关联系
     */
    public void removeBridgeRelationship(){
        mYuWebViewBridge = null;
        mXapiCall = null;
        YUEventBus.getInstance().removeEventByWebView(getmWebViewId());
        /**
         * webview 被销毁
         */
        Platform.getInstance().removeWebManagerById(getmWebViewId());
        removeJavascriptInterface("__FOX_NATIVE_CALL__");
    }

    /**
     * 当滚动的时候 记录
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogHelper.info(TAG," onScrollChange "+ oldt);
        mPositionY = t;
    }


    public boolean isPageCompleted() {
        return isPageCompleted;
    }

    public void setPageCompleted(boolean pageCompleted) {
        isPageCompleted = pageCompleted;
    }

    /**
     * 设置新的生命周期开始记录 位置信息
     */
    public void startRecordPositionY(){
        mPositionY = 0;
    }

    public int getPositionY(){
        return mPositionY;
    }

    /**
     * 设置滚动条淡出
     */
    private void initView(){
        IX5WebViewExtension ix5 = getX5WebViewExtension();
        if(ix5 != null){
            ix5.setScrollBarFadingEnabled(false);
        }
        WebView.setWebContentsDebuggingEnabled(AppUtils.isDebug());
        mWebViewId = "YU_WEBVIEW"+System.currentTimeMillis();
        LogHelper.info(TAG,"  initwebview  webviewid "+mWebViewId);
        initWebViewClient();
    }

    /**
     * 初始化 webview client chromeclient
     */
    private void initWebViewClient(){
        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                interceptJS();
                LogHelper.info(YuWebView.class," webview onPageStarted");
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // evaluateJavascript hands back the value of the global foxsdk serialized as JSON.
                // For example, {"jssdkversion":"2.0"} stores "2.0". An undefined global or a
                // missing key throws inside the try block, and the version becomes "". The call is
                // posted so that it runs on the view's thread.
                String finalWebViewId = mWebViewId;
                LogHelper.info(YuWebView.class," webview onagefinish "+finalWebViewId);
                if(TextUtils.isEmpty(jsSdkVersion)){
                    post(() -> evaluateJavascript("javascript:foxsdk", s1 -> {
                        JsonParser parser = new JsonParser();
                        try{
                            JsonElement elem = parser.parse(s1);
                            jsSdkVersion = elem.getAsJsonObject().get("jssdkversion").getAsString();
                        }catch (Exception e){
                            jsSdkVersion = "";
                        }
                    }));
                }

            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every navigation is reloaded into this same view and reported as handled, so
                // links never leave the container.
                webView.loadUrl(s);
                return true;
            }

            /**
             * 当去加载js 文件的时候 使用本地进行拦截。
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                String finalWebViewId = mWebViewId;
                LogHelper.info(YuWebView.class," shouldInterceptRequest "+s + " webviewid "+ finalWebViewId);
                // The match is on the URL suffix only, so both names are answered with the same
                // bundled asset, while a URL with a query string such as "foxsdk.js?v=2" falls
                // through to the normal path. When the asset fails to open, null is returned, and
                // the view then loads the original request itself.
                if(s.endsWith("foxsdk.js")
                        ||
                        s.endsWith("fox.sdk.umd.js")){
                    WebResourceResponse webResourceResponse = null;
                    try{
                        webResourceResponse = new WebResourceResponse("application/javascript", "UTF-8",
                                webView.getContext().getAssets().open("version/sdkjs/fox.sdk.umd.js"));
                    }catch (IOException e){
                        e.printStackTrace();
                        String msg = e.getMessage();
                        LogHelper.info(YuWebView.class," exception "+msg);
                    }
                    return webResourceResponse;
                }
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error cancels the request, so pages with SSL errors are not
                // shown.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; no error page or retry is made.
                LogHelper.info(YuWebView.class," webview error "+description);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Any progress below 100 sets the flag back to false, so starting a new load
                // clears the completed state from the previous page.
                setPageCompleted(i == 100);
                super.onProgressChanged(webView, i);
            }
        });

    }

    /**
     * 当 js 开始加载的时候，做一次注入。使用sdk版本的 js
     *
     */
    private void interceptJS(){
        // The asset is read again from disk on every page start, and the result of the evaluation
        // is ignored.
        String jsBody = readJsFromAssets(getContext(),"version/sdkjs/fox.sdk.umd.js");
        evaluateJavascript(jsBody, s -> {

        });
    }

    /**
     * 读取 资源块
     */
    public static @Nullable String readJsFromAssets(Context context, String file) {
        String result = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(file);
            outputStream = new ByteArrayOutputStream();
            int length = -1;
            byte[] buf = new byte[2048];
            while ((length = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, length);
            }
            result = new String(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public String getmWebViewId() {
        return mWebViewId;
    }

    /**
     * 一些初始化设置
     */
    private void initSetting(){
        // Caching is disabled and file, content and cross-origin file access are allowed. History
        // and the disk cache are cleared before the bridge is linked, which is the last step here.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);
        getSettings().setAllowUniversalAccessFromFileURLs(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setDomStorageEnabled(true);
        // 隐藏收缩
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setLoadWithOverviewMode(true);
        // 是否支持js
        getSettings().setJavaScriptEnabled(true);
        setDrawingCacheEnabled(false);
        //clear cache
        clearHistory();
        clearCache(true);
        YUBridgeManager.getInstance().relationWVBridge(this);
    }


    /**
     * 开始加载
     */
    public boolean startWeb(){
        if(!mUrl.startsWith("http://")
                && !mUrl.startsWith("https://")
                && !mUrl.startsWith("file:///")){
            mUrl = "file:///"+ new File(FileAccessor.getInstance().convert2AbsFullPath(mUrl)).getAbsolutePath();
        }
        String finalMUrl = mUrl;
        LogHelper.info(YuWebView.class,"  webview load url "+finalMUrl);
        loadUrl(mUrl,null);
        return true;
    }

    /**
     * 为 fox 提供操控 webview
     */
    private void setWebViewManager(){
        /**
         * 一个简单的fragment 窗口管理
         */
        Platform.getInstance().addWebViewManager(new WebViewManager() {
            @Override
            public void createWebView(String url, String wvObjectId_Fox, HashMap<String, String> arg) {
                LogHelper.info(TAG,"createWebView");
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment fragment = create(url,wvObjectId_Fox,arg,null);
                });
            }

            @Override
            public void getWebViewById(String id) {

            }

            @Override
            public void showWebView(String id_wvobj) {
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment fragment = WebViewDialogPool.getInstance().get(id_wvobj);
                    if(fragment != null && fragment.getDialog() != null){
                        fragment.getDialog().show();
                    }else if(fragment != null){
                        fragment.show(
                                ((FragmentActivity) scanForActivity(getContext())).getSupportFragmentManager(),
                                 id_wvobj
                        );
                    }
                });
                LogHelper.info(TAG,"showWebView");
            }

            @Override
            public void hideWebView(String id_wvobj) {
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment fragment = WebViewDialogPool.getInstance().get(id_wvobj);
                    if(fragment != null && fragment.getDialog() != null){
                        fragment.getDialog().hide();
                    }
                });
                LogHelper.info(TAG,"hideWebView");
            }

            @Override
            public void closeWebView(String id_wvobj) {
                LogHelper.info(YuWebView.class,"  id_wvobj "+id_wvobj);
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment fragment = WebViewDialogPool.getInstance().remove(id_wvobj);
                    LogHelper.info(YuWebView.class,"  fragment != null "+(fragment != null));
                    if(fragment != null){
                        fragment.dismiss();
                    }
                });
                LogHelper.info(TAG,"closeWebView");
            }

            @Override
            public void openWebView(String url, String wvObjectId_Fox, HashMap<String, String> arg) {
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment fragment = create(url,wvObjectId_Fox,arg,null);
                    if(fragment != null){
                        fragment.show(
                                ((FragmentActivity) scanForActivity(getContext())).getSupportFragmentManager(),
                                wvObjectId_Fox
                        );
                    }
                });
            }

            @Override
            public void reloadWebView(String id_wvobj) {
                Platform.getInstance().runOnUiThread(() -> reload());
            }

            @Override
            public ArrayList<String> getAllWebView() {
                return WebViewDialogPool.getInstance().getWebViews();
            }

            @Override
            public void pushNewWebWindow(String url, String animationType) {
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment fragment = create(url,url,null, animationType);
                    if(fragment != null){
                        fragment.show(
                                ((FragmentActivity) scanForActivity(getContext())).getSupportFragmentManager(),
                                url
                        );
                    }
                });
            }

            @Override
            public void setWebViewid(String webViewId) {
                super.setWebViewid(webViewId);
            }

            @Override
            public String getWebViewId() {
                return mWebViewId;
            }

            @Override
            public boolean webViewIsExist(String wvObjectId_Fox) {
                return WebViewDialogPool.getInstance().get(wvObjectId_Fox) != null;
            }

            @Override
            public String getWebViewUrl() {
                return mUrl;
            }

            @Override
            public void setWebViewUrl(String url) {
                super.setWebViewUrl(url);
            }

            @Override
            public boolean closeSelf() {
                if(!TextUtils.isEmpty(mContainerId)){
                    WebViewDialogFragment fragment = WebViewDialogPool.getInstance().remove(mContainerId);
                    if(fragment != null){
                        fragment.dismiss();
                        return true;
                    }

                }
                return false;
            }

            // Width and height are read as dp strings and converted to pixels. A missing or
            // non-numeric value makes parseInt throw, and whatever was parsed before the throw is
            // kept. For example, {"width":"300"} gives w=300 and h=0. Without a context no
            // fragment is built, and null is returned.
            private WebViewDialogFragment create(String url,String wvObjectId_Fox,HashMap<String, String> arg,String transitionType){
                Context context = getContext();
                if(context != null){
                    int w = 0;
                    int h = 0;
                    try {
                        if(arg != null){
                            w = Integer.parseInt(arg.get("width"));
                            h = Integer.parseInt(arg.get("height"));
                        }
                    } catch (NumberFormatException e) {
                        // 尺寸无效时使用默认值
                    }
                    return new WebViewDialogFragment.Builder()
                            .setContainerId(wvObjectId_Fox)
                            .setStartUrl(url)
                            .setHeight(AppUtils.dp2px(h,context))
                            .setWidth(AppUtils.dp2px(w,context))
                            .setAnimationType(transitionType)
                            .onCreate();
                }
                return null;
            }

        });
    }
    /**
     * "" until initView assigns the generated id during construction.
     */
    private String mWebViewId = "";
    private XapiCall mXapiCall = null;

    /**
     * Empty until setmUrl is called; startWeb reads and normalizes it.
     */
    private String mUrl = "";
    private String mContainerId;

    /**
     * webview attach 到 window 上
     */
    @Override
    protected void onAttachedToWindow() {
        // EventBus throws if this object registers twice without unregistering in between, so the
        // register call here must stay paired with the unregister call in onDetachedFromWindow.
        // The web manager is registered after the bus subscription.
        super.onAttachedToWindow();
        isHide = false;
        // a detach took the bridge down; a view attached again needs it back
        if (mYuWebViewBridge == null) {
            YUBridgeManager.getInstance().relationWVBridge(this);
        }
        LogHelper.info(TAG," webview onAttached to window "+mWebViewId +" isHide= "+isHide);
        EventBus.getDefault().register(this);
        setWebViewManager();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Visibility changes are only logged; isHide is not changed here.
        LogHelper.info(TAG," onWindowVisibilityChanged "+ visibility);
    }

    /**
     * 当window 焦点变化 ，可在此钩子方法判断，webview 是否可见 是否被 onShow 了
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes are only logged and change no state.
        super.onWindowFocusChanged(hasFocus);
        LogHelper.info(TAG," onWindowFocusChanged hasWindowFocus "+ hasFocus+" \n current webviewId "+ mWebViewId+
                " isHide= "+isHide +
                " visible "+ getVisibility() +
                " width " + getWidth());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Marks the view hidden and stops event delivery before it cancels any running cut, so a
        // cut cannot start on a detached view. The bridge is unlinked, and clearCache(false)
        // leaves disk files in place. super runs last.
        LogHelper.info(TAG," webview Detached from window "+mWebViewId);
        isHide = true;
        EventBus.getDefault().unregister(this);
        /**
         * 取消截屏操作，如果 webview 暂时不可见
         */
        if(x5ScreenShot != null){
            x5ScreenShot.cancleCut();
        }
        YUBridgeManager.getInstance().unRelationWVBridge(this);
        /**
         * 资源回收
         */
        clearCache(false);
        stopLoading();

        super.onDetachedFromWindow();
    }

    /**
     * 设置是否需要切割
     */
    public void setNotCutting(boolean notCutting) {
        // Set to false while a cut is in progress, which makes dispatchTouchEvent block input.
        LogHelper.info(getClass()," setNotCutting "+ notCutting);
        isNotCutting = notCutting;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While a cut is running, the event is neither dispatched nor consumed.
        return !isNotCutting ? false : super.dispatchTouchEvent(event);
    }

    /**
     * 当 onHide 的时候，自动取消截屏，不然直接背景一闪就ANR 了
     */
    @Override
    public void onPause() {
        // A running cut is cancelled, and a WEBVIEW_HIDE_EXCEPTION answer is posted so that
        // whoever asked for the screenshot is not left waiting.
        LogHelper.info(getClass(),"webview onHide "+ mWebViewId);
        isHide = true;
        /**
         * 当 onHide 的时候，自动取消截屏，不然直接背景一闪就ANR 了
         */
        if(x5ScreenShot != null && !isNotCutting){
            x5ScreenShot.cancleCut();
            screenPostBack(GlobalCode.ApplicationCode.WEBVIEW_HIDE_EXCEPTION,"",null);
        }
        super.onPause();
    }

    /**
     * 当 webview 可见的时候
     */
    @Override
    public void onResume() {
        LogHelper.info(getClass(),"webview onShow "+mWebViewId);
        isHide = false;
        super.onResume();
    }

    /**
     * The picture is recorded on the calling thread, rendered on a YuExecutors worker and
     * delivered back on the UI thread. The bitmap height comes from computeVerticalScrollRange, so
     * it covers the full scrollable content. In ARGB_4444 each pixel takes 2 bytes: a 1080-wide
     * picture with a scroll range of 5000 needs about 10.8 MB.
     */
    public void captureBitmapAsync(YuWebViewGetBitmapCallback yuWebViewGetBitmapCallback){
        int width = getWidth();
        int height = getHeight();
        int scrollHeight = computeVerticalScrollRange();
        LogHelper.info(TAG," captureBitmapAsync height "+ height + " contentHeight "+getContentHeight()
                + " computeVerticalScrollRange " + computeVerticalScrollRange() +" getScale "+getScale());
        Picture picture = getView() instanceof android.webkit.WebView
                ? ((android.webkit.WebView)getView()).capturePicture()
                : capturePicture();
        YuExecutors.getInstance().execute(() -> {
            Bitmap bitmap =
                    Bitmap.createBitmap(picture.getWidth(), scrollHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);
            Platform.getInstance().runOnUiThread(()-> yuWebViewGetBitmapCallback.onFinishGetBitmap(bitmap));
        }, "captureBitmapAsync");

    }
    /**
     * X5截屏工具
     */
    private X5ScreenShot x5ScreenShot;
    /**
     * Delivered on the main thread. Commands addressed to another webview id are ignored. A hidden
     * view answers at once with WEBVIEW_HIDE_EXCEPTION. Otherwise a new tool is built, and its
     * success or error callback posts the answer through screenPostBack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenShotReceiveEvent event){
        LogHelper.info(TAG," screen shot command "+"webview isHide "+isHide+" \n webViewId "+event.screenShotOpt.webViewId+ " \n current webviewId "+ mWebViewId);
        if( !TextUtils.equals(event.screenShotOpt.webViewId, mWebViewId)){
            /**
             * 不是当前的webview不处理
             */
            return;
        }
        if(isHide){
            /**
             * 不显示不进行截屏操作
             */
            screenPostBack(GlobalCode.ApplicationCode.WEBVIEW_HIDE_EXCEPTION,"",null);
            return;
        }
        x5ScreenShot = new X5ScreenShot(event.screenShotOpt, this, new X5ScreenShot.IScreenShot() {
            @Override
            public void onResult(String path, Bitmap bitmap) {
                LogHelper.info(TAG," ScreenShot complete path "+path);
                screenPostBack(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS,path,bitmap);
            }

            @Override
            public void onError(String code, String msg) {
                LogHelper.err(TAG," ScreenShot error code "+code +" msg "+msg);
                screenPostBack(code,"",null);
            }
        });
        synchronized(this){
            x5ScreenShot.captureShot();
        }

    }

    /**
     * The message is looked up from the code. Failure answers carry an empty path and a null
     * bitmap. The event goes to the default bus, so every subscriber receives it.
     */
    private void screenPostBack(String code,String path,Bitmap bitmap){
        LogHelper.info(TAG," screenPostBack ");
        ScreenShotBackEvent backEvent = new ScreenShotBackEvent();
        backEvent.bitmap = bitmap;
        backEvent.path = path;
        backEvent.code = code;
        backEvent.msg = GlobalCode.ApplicationCode.getMsgByCode(code);
        EventBus.getDefault().post(backEvent);
    }


    /**
     * 滚到指定位置
     */
    @Override
    public void scrollTo(int x, int y) {
        getView().scrollTo(x,y);
    }

    /**
     * 滚动相对位置
     */
    @Override
    public void scrollBy(int x, int y) {
        // Relative scrolling is forwarded to the inner rendering view in the same way.
        LogHelper.info(TAG," scrollBy y "+ y);
        getView().scrollBy(x,y);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof WeakReference){
            Object target = ((WeakReference<?>) obj).get();
            return target instanceof YuWebView && ((YuWebView) target).getmWebViewId()
                    .equalsIgnoreCase(mWebViewId);
        }
        else if(obj instanceof  YuWebView){
            return ((YuWebView) obj).getmWebViewId()
                    .equalsIgnoreCase(mWebViewId);
        }
        else{
            return false;
        }

    }

    @Override
    public int hashCode() {
        // The hash is derived from the id, the same field that equals compares.
        return Objects.hash(mWebViewId);
    }
}
