/*
 * Shows a consent dialog until the user agrees, then records that agreement with a server. It
 * keeps two local-storage flags: "agree" for the user's choice and "authFlag" for a confirmed
 * server record. initDialog reads both flags; with no "agree" it shows a dialog that cannot be
 * dismissed, whose accept path stores "agree" and calls ProtocolAgree and whose decline path exits
 * the app. With "agree" but no "authFlag" it calls ProtocolAgree directly. ProtocolAgree runs on a
 * pool thread, waits for gateway configuration, posts a fixed consent body and sets "authFlag"
 * only on success, so a failed post is retried on a later initDialog call.
 */
package fox.core.view.protocol;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.thjhsoft.protocal.ChildrenModeDialog;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.facade.IStorageFactory;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权相关工具类
 */
public class ProtocolUtil {
    private static final String TAG = "ProtocolUtil";

    private static final String PROTOCOL_URL_SUFFIX = "/ebank/T01015";

    /**
     * The fragment must be able to host a child dialog through its child fragment manager. If no
     * storage is registered, the method returns without showing anything or sending anything.
     */
    public static void initDialog(Fragment fragment) {
        IStorageFactory mIStorageFactory = ModuleRouterManager.getStorage();
        if (mIStorageFactory == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so an absent flag and an empty one both
        // count as unset.
        String authFlag = mIStorageFactory.getLocalStorage().get("authFlag");
        String agree = mIStorageFactory.getLocalStorage().get("agree");

        LogHelper.info(ProtocolUtil.class, "authFlag=" + authFlag + "     agree=" + agree);

        //未同意过协议时弹出协议对话框
        if (TextUtils.isEmpty(agree)) {
            ChildrenModeDialog childrenModeDialog = ChildrenModeDialog.newInstance();
            childrenModeDialog.setListener(new ChildrenModeDialog.IListener() {
                @Override
                public void opened() {
                    // "agree" is stored before the request runs, so the dialog is not shown again
                    // even if the post fails; the authFlag branch then retries the post.
                    mIStorageFactory.getLocalStorage().set("agree", "1");
                    ProtocolAgree();
                }
                @Override
                public void ignore() {
                    // Declining stores nothing, so the dialog appears again on the next initDialog
                    // call.
                    Platform.getInstance().exitApp();
                }
            });
            if (!childrenModeDialog.isAdded()) {
                // Not cancelable, so back presses and outside taps cannot close it; only the two
                // listener paths end it.
                childrenModeDialog.setCancelable(false);
                childrenModeDialog.show(fragment.getChildFragmentManager(), "protocolModeDialog");
            }
        } else if (TextUtils.isEmpty(authFlag)) {
            //手动生成授权同意记录
            ProtocolAgree();
        }
    }

    private static void ProtocolAgree() {
        // Runs on the shared pool under the name "ProtocolUtil", so the wait loop below never
        // blocks the caller's thread.
        YuExecutors.getInstance().execute(() -> {
            // The loop below repeats until both values are non-empty, sleeping one second and
            // refreshing the preferences before each re-read.
            String host = ConfigPreference.getInstance().getString("address_gateway","http://203.0.113.10:18080/yump-mgw/");
            String appId = ConfigPreference.getInstance().getString("appId_ebank","YOUR_APP_ID");
            //配置未就绪时等待并刷新
            for(;TextUtils.isEmpty(host)||TextUtils.isEmpty(appId);){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();

                }
                ConfigPreference.getInstance().refresh();
                host = ConfigPreference.getInstance().getString("address_gateway","http://203.0.113.10:18080/yump-mgw/");
                appId = ConfigPreference.getInstance().getString("appId_ebank","YOUR_APP_ID");
            }

            // Plain concatenation adds no separator, so host must end with one: host "h/" and
            // appId "A" give "h/A/ebank/T01015".
            String mUrl = host + appId + PROTOCOL_URL_SUFFIX;
            Map<String, String> appIdHeader = new HashMap<>();
            // The appId is sent as a header as well as inside the URL path.
            appIdHeader.put("appId", appId);
            HttpInputData yuHttpInputData = new HttpInputData();
            yuHttpInputData.setUrl(mUrl);
            yuHttpInputData.setHeader(appIdHeader);
            // A fixed consent record; its authFlag "1" matches the value stored locally on
            // success.
            String params = "{\"agreeId\":\"100000\",\"agreeName\":\"授权协议V1.0\",\"authFlag\":\"1\"}";
            yuHttpInputData.setParameter(params);
            yuHttpInputData.setIsEncrypt("0");
            yuHttpInputData.setMethod("POST");
            try {
                IHttpClientCallback mIHttpClientCallback = new IHttpClientCallback() {
                    @Override
                    public void onProgress() {

                    }

                    @Override
                    public void onSuccess(HttpResultData yuHttpResultData) {
                        IStorageFactory mIStorageFactory = ModuleRouterManager.getStorage();
                        if (mIStorageFactory != null) {
                            // Once this flag is set, initDialog takes neither branch, so no
                            // further dialog or post happens.
                            mIStorageFactory.getLocalStorage().set("authFlag", "1");
                        }
                    }

                    @Override
                    public void onError(HttpResultData yuHttpResultData) {
                        // On error authFlag stays empty, so the next initDialog call with "agree"
                        // set sends the post again.
                        yuHttpResultData.getMessage();
                    }
                };
                // Any exception from building or starting the request is swallowed, which also
                // leaves authFlag empty for a later retry.
                ModuleRouterManager.httpForHttpInputData(yuHttpInputData, mIHttpClientCallback);

            } catch (Exception e) {

            }
        }, "ProtocolUtil");

    }
}
