/*
 * Static JS API entry points for opening documents, local files, external URLs and an in-app web
 * page, and for handing screenshot requests on. Each reports through ICallback.run(code, message,
 * data), with "0" meaning success and "2" or an ApplicationCode value meaning failure; data is
 * always "". openDocument first asks for storage read permission. It then resolves the path on the
 * UI thread of the top recorded activity and starts a viewer activity found by an ARouter route.
 * openURL and openWeb start activities from the application context, and only after checking that
 * some activity can handle the intent.
 */
package fox.core.proxy.system.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode.ApplicationCode;
import fox.core.file.FileAccessor;
import fox.core.proxy.screenshot.IScreenCallBack;
import fox.core.proxy.screenshot.ScreenShotManager;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.proxy.utils.OpenFileUtil;
import fox.core.resultfragment.ActivityResult;
import fox.core.util.StringResUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationInfo {
    /**
     * The action and data URI that the in-app web activity's intent filter must match for openWeb
     * to resolve.
     */
    private static final String WEB_ACTIVITY_ACTION = "action.fox.app.web"; //h5打开页面Activity action
    private static final String WEB_ACTIVITY_URI = "torlario://open.web"; //h5打开页面Activity uri
    /**
     * Request code used when the document viewer is started for a result.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * 打开文档类型
     * @param param
     * @param callback
     */
    public static void openDocument(final String param, final ICallback callback) {
        //校验参数
        if(TextUtils.isEmpty(param)){
            // A null or empty parameter returns here, before any permission is requested.
            callback.run(ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty),
                    "");
            return;
        }

        List<String> listPermission = new ArrayList<>();
        listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            // If permission is granted, the document is opened; an exception there is reported as
            // "2" with its message. If permission is declined, "2" is reported with a
            // storage-permission message.
            PermissionCallback mCallback = new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    try {
                        openDocumentView(param, callback);
                    } catch (Exception e) {
                        callback.run("2", e.getMessage(), "");
                    }
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_storage_need_permision), "");
                }
            };
            // One permission is requested, labelled with the "storage" string resource.
            PermissionHelper.requestPermissions(listPermission.toArray(new String[0]), StringResUtil.getResString(R.string.storage), mCallback);
        } catch (Exception e) {
            // Catches failures while the callback is built or the permission request is made.
            callback.run("2", e.getMessage(), "");
        }
    }
    private static Intent createOnlineIntent(final String filePath) {
        Postcard postcard = ARouter.getInstance().build("/obnozo_tbs/TBSFileViewActivity");//获取TBSFileViewActivity
        // Completion fills in the route's destination class, so an explicit Intent can be built
        // without navigating through ARouter.
        LogisticsCenter.completion(postcard);
        Class<?> destination = postcard.getDestination();
        Intent intent = new Intent(Platform.getInstance().getContext(), destination);//拼装intent
        intent.putExtra("filePath", filePath);// 文件路径
        return intent;
    }


    private static void openDocumentView(final String filepath, final ICallback callback) {

        // A live activity is needed to start the viewer for a result; if it is null or finishing,
        // "2" is reported.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if(activity == null || activity.isFinishing()){
            callback.run("2", "Activity is finishing", "");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String absFilePath = filepath;
                // A network path goes to the viewer unchanged with no existence check. A local
                // path is first made absolute and must exist, or APPLICATIO_OPEN_FILE_NOEXISTS is
                // reported.
                if(FileAccessor.getInstance().isNetworkFile(filepath)){
                    absFilePath = filepath;
                }else {
                    absFilePath = FileAccessor.getInstance().convert2AbsFullPath(filepath);
                    File file = new File(absFilePath);
                    if(!file.exists()){
                        callback.run(ApplicationCode.APPLICATIO_OPEN_FILE_NOEXISTS, StringResUtil.getResString(R.string.proxy_application_file_noexist), "");
                        return;
                    }
                }
                Intent intent = createOnlineIntent(absFilePath);
                ActivityResult.with(activity).startActivityForResult(intent, REQUEST_CODE);
                // Success is reported as soon as the viewer start is requested, not when the
                // viewer has shown the file.
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            }
        });
    }


    /**
     * 打开文件类型
     * @param filePath
     * @param callback
     */
    public static void openFile(String filePath, ICallback callback){
        //校验参数
        if(TextUtils.isEmpty(filePath)){
            callback.run(ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty),
                    "");
            return;
        }

        // The path is made absolute before checkFilePath validates it, and a rejected path is
        // reported as APPLICATIO_PARAM_ERROR.
        final String absPath = FileAccessor.getInstance().convert2AbsFullPath(filePath);
        if(!FileAccessor.getInstance().checkFilePath(absPath)){
            callback.run(ApplicationCode.APPLICATIO_PARAM_ERROR,
                    StringResUtil.getResString(R.string.proxy_param_error),
                    "");
            return;
        }
        //判断文件是否存在
        File file = new File(absPath);
        if(file.exists()){
            // When OpenFileUtil returns false, the same parameter-error code is reported as for an
            // invalid path.
            boolean result = OpenFileUtil.openFile(file, file.getName());
            if(result){
                callback.run("0",StringResUtil.getResString(R.string.status_success),"");
            }else {
                callback.run(ApplicationCode.APPLICATIO_PARAM_ERROR,
                        StringResUtil.getResString(R.string.proxy_param_error),
                        "");
            }
        }else {
            callback.run(ApplicationCode.APPLICATIO_OPEN_FILE_NOEXISTS, StringResUtil.getResString(R.string.proxy_application_file_noexist), "");
        }

    }

    /**
     * 打开网页类型
     * @param url
     * @param callback
     */
    public static void openURL(String url, ICallback callback){
        //校验参数
        if(TextUtils.isEmpty(url)){
            callback.run(ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty),
                    "");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = Platform.getInstance().getApplicationContext();
        // Checking for a resolving activity first avoids ActivityNotFoundException; when no
        // handler exists, a parameter error is reported instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            callback.run("0", StringResUtil.getResString(R.string.status_success), "");
        }else{
            callback.run(ApplicationCode.APPLICATIO_PARAM_ERROR,
                    StringResUtil.getResString(R.string.proxy_param_error),
                    "");
        }

    }

    /**
     * 打开Web网站
     * @param url
     * @param callback
     */
    public static void openWeb(String url, ICallback callback){
        //校验参数
        if(TextUtils.isEmpty(url)){
            callback.run(ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty),
                    "");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(WEB_ACTIVITY_ACTION);
        intent.setData(Uri.parse(WEB_ACTIVITY_URI));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target URL reaches the web activity in the "extra_key_start_url" extra.
        intent.putExtra("extra_key_start_url", url);

        Context context = Platform.getInstance().getApplicationContext();
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            callback.run("0", StringResUtil.getResString(R.string.status_success), "");
        }else{
            callback.run(ApplicationCode.APPLICATIO_PARAM_ERROR,
                    StringResUtil.getResString(R.string.proxy_param_error),
                    "");
        }

    }

    /**
     * 截取屏幕(回调函数)
     *
     * @param screenCallBack onWebScreenShot
     * @param screenShotOpt  截屏配置
     */
    public static void webScreenShot(IScreenCallBack screenCallBack, ScreenShotOpt screenShotOpt) {
        // Hands the request to the screenshot singleton, which replies to the callback through
        // EventBus events.
        ScreenShotManager.getInstance().webScreenShot(screenCallBack, screenShotOpt);
    }

}
