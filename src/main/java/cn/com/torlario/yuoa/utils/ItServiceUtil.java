/*
 * Single shared HTTP helper built on OkHttpUtils. initOkHttp must run first, because it stores the
 * context every request uses for its network check and installs the client with 30 s connect and
 * 40 s read timeouts. Login-style calls (postLogin, post1) encrypt the parameter map with the
 * fixed login key and post it as one "json" form field. post2 adds the login fields and encrypts
 * with the per-login key. post1 sends the session cookie that loadImg captured. Responses are read
 * as JSON with "code", "msg" and "data", where code 0 counts as success, and each result goes to
 * an OnRequestCallBack.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务请求工具类
 */
public enum ItServiceUtil {

    /**
     * The single enum constant gives one shared instance that holds the context and session
     * cookie.
     */
    INSTANCE;

    /**
     * Set by initOkHttp; the network check at the start of each request reads it.
     */
    private Context context;

    /**
     * 请求之后的本地Session
     */
    private String locSession = "";

    /**
     * Replaces the OkHttpUtils client for the whole process, so calling it again resets the
     * timeouts for all later requests.
     */
    public void initOkHttp(Context context) {
        this.context = context;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(40000, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(client);
    }

    /**
     * 登录
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void postLogin(String url, Map<String, Object> params, final OnRequestCallBack callBack) {
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            return;
        }
        Map<String, String> postParams = new HashMap<>();
        String json = "";
        try {
            // If encryption throws, json stays "" and the request is still sent.
            json = DESUtil.encrypt(mapToJSON(params).toString(), YUOAConfig.LOGIN_SID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Relative paths are prefixed with the app base URL; anything starting with "http" is used
        // as given.
        if (!url.startsWith("http"))
            url = YUOAConfig.URL_YUSYAPP + url;

        // The whole encrypted payload travels in one form field named "json".
        postParams.put("json", json);
        PostFormBuilder builder = OkHttpUtils.post().
                url(url);
        RequestCall mCall = builder.params(postParams).build();
        mCall.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e(id + "请求失败onError：" + e.getMessage());
                callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String msg = obj.optString("msg");
                    int code = obj.optInt("code");
                    // optInt returns 0 when "code" is missing, so a response without a code counts
                    // as success.
                    if (code == 0) {
                        JSONObject data = obj.optJSONObject("data");
                        // A missing "data" object makes this throw; the catch below reports it as
                        // a processing error.
                        callBack.onSucceed(data.toString());
                    } else {
                        callBack.onFailed(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(-1, "处理请求出错...");
                }
            }
        });

    }

    /**
     * Every request method reports exactly one result through this interface, except loadImg,
     * which calls it only on failure.
     */
    public interface OnRequestCallBack {
        void onSucceed(String value);

        void onFailed(int code, String msg);
    }

    /**
     * Empty default implementation, so subclasses override only the methods they need.
     */
    public static class OnDownloadCallBack implements OnRequestCallBack {
        @Override
        public void onSucceed(String value) {
        }

        @Override
        public void onFailed(int code, String msg) {

        }

        /**
         * 下载进度
         *
         * @param progress
         * @param total
         * @param id
         */
        public void onProgress(float progress, long total, int id) {
        }
    }

    /*
         将map转换成json
        */
    public static JSONObject mapToJSON(Map<String, Object> map) {
        // A failing entry, such as a NaN double, is logged and skipped; the remaining entries are
        // still copied.
        JSONObject obj = new JSONObject();
        String key;
        Object value;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            try {
                obj.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /*
 将json转成map
  */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = json.keys();
        String key;
        Object value;
        while (iterator.hasNext()) {
            key = iterator.next();
            // The copy is shallow: nested objects stay JSONObject or JSONArray, and explicit JSON
            // nulls come back as JSONObject.NULL.
            value = json.opt(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * 是否为json字符串
     *
     * @param jsonStr
     * @return
     */
    public static boolean isJsonString(String jsonStr) {
        // Checks only the outer brackets; post2 uses it to decide whether a response must be
        // decrypted first.
        if (TextUtils.isEmpty(jsonStr)) return false;
        jsonStr = jsonStr.trim();
        if ((jsonStr.startsWith("{") && jsonStr.endsWith("}")) ||
                (jsonStr.startsWith("[") && jsonStr.endsWith("]")))
            return true;
        return false;
    }

    /**
     * @param url          下载接口地址
     * @param saveFilePath 文件保存地址
     * @param params       参数
     * @param resultCallBack
     */
    public void downloadFile(String url, String saveFilePath, Map<String, String> params, final OnRequestCallBack resultCallBack) {
        try {
            // A path without a parent directory makes getParentFile() return null; the exception
            // is caught and no callback is made.
            final File file = new File(saveFilePath);
            // mkdir creates only the last directory level.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            final String fileName = file.getName();
            // FileCallBack takes the directory and the file name separately, so the path is split
            // here.
            final String filePath = file.getParentFile().getAbsolutePath();
            OkHttpUtils.post()
                    .params(params)
                    .url(url)
                    .build()
                    .readTimeOut(40000)
                    .connTimeOut(30000)
                    .execute(new FileCallBack(filePath, fileName) {
                        @Override
                        public void onBefore(Request request, int id) {
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack.onFailed(-1, "下载失败" + e.getMessage());
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // Reports the requested path, not the path of the returned file.
                            resultCallBack.onSucceed(saveFilePath);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void postLoginOld(String url, Map<String, String> params, final OnRequestCallBack callBack) {
        //判断网络
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不可以用,请检查网络...");
            return;
        }
        // Sends the parameters unencrypted and returns the raw response body; there is no JSON
        // unwrapping.
        if (!url.startsWith("http"))
            url = YUOAConfig.URL_YUSYAPP + url;

        PostFormBuilder builder = OkHttpUtils.post().
                url(url);
        RequestCall mCall = builder.params(params).build();
        mCall.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // An empty body is treated as a failure.
                    if (!TextUtils.isEmpty(response))
                        callBack.onSucceed(response);
                    else
                        callBack.onFailed(-1, "处理请求出错...");
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(-1, "处理请求出错...");
                }
            }


        });
    }

    /**
     * post 请求
     *
     * @param fullurl  完整url
     * @param params   参数
     * @param callBack 响应回调
     */
    public void post2(String fullurl, Map<String, Object> params, final OnRequestCallBack callBack) {
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            return;
        }
        Map<String, String> postParams = new HashMap<>();
        String json = "";
        try {
            String userNo = LoginUserInfo.userNo;
            String loginName = LoginUserInfo.loginName;
            String torlarioId = LoginUserInfo.torlarioId;
            String tokenNum = LoginUserInfo.tokenNum;
            String versionNum = LoginUserInfo.versionNum;
            // Writes the login fields into the caller's map, so that map changes after the call
            // and keeps them for any reuse.
            params.put("yusysSystemCoreParam0", userNo);
            params.put("yusysSystemCoreParam1", loginName);
            params.put("yusysSystemCoreParam2", torlarioId);
            params.put("yusysSystemCoreParam3", versionNum);
            params.put("yusysSystemCoreParam4", tokenNum);
            params.put("yusysSystemCoreParam5", "Android");
            //上传yinxin信息
            params.put("yusysSystemCoreParam6", LoginUserInfo.YX_SEID);
            params.put("yusysSystemCoreParam7", LoginUserInfo.YX_SDID);

            // Unlike postLogin and post1, this uses the per-login key and has no relative-URL
            // prefix, so fullurl must be complete.
            JSONObject obj = mapToJSON(params);
            String sid = LoginUserInfo.torlarioEnceyKey;
            json = DESUtil.encrypt(obj.toString(), sid);
        } catch (Exception e) {
            e.printStackTrace();
            // An encryption failure stops the request here instead of sending an empty payload.
            callBack.onFailed(-1, "处理请求出错...");
            return;
        }
        postParams.put("json", json);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(fullurl);
        RequestCall mCall = builder.params(postParams).build();
        mCall.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e(id + "请求失败onError：" + e.getMessage());
                callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Responses without outer brackets are treated as encrypted and decrypted with
                    // the same per-login key before parsing.
                    if (!isJsonString(response)) {
                        String sid = LoginUserInfo.torlarioEnceyKey;
                        response = DESUtil.decrypt(response, sid);
                    }
                    JSONObject obj = new JSONObject(response);
                    String msg = obj.optString("msg");
                    int code = obj.optInt("code");
                    if (code == 0) {
                        // optString returns "" when "data" is missing, so success can come with an
                        // empty value.
                        String data = obj.optString("data");
                        callBack.onSucceed(data);
                    } else {
                        callBack.onFailed(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(-1, "处理请求出错...");
                }
            }


        });

    }

    /**
     * post 请求
     *
     * @param fullurl
     * @param params
     * @param callBack
     */
    public void post1(String fullurl, Map<String, Object> params, final OnRequestCallBack callBack) {
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            return;
        }
        Map<String, String> postParams = new HashMap<>();
        String json = "";
        try {
            // Same payload as postLogin, but the cookie header carries the session captured by
            // loadImg.
            json = DESUtil.encrypt(mapToJSON(params).toString(), YUOAConfig.LOGIN_SID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!fullurl.startsWith("http"))
            fullurl = YUOAConfig.URL_YUSYAPP + fullurl;

        postParams.put("json", json);
        PostFormBuilder builder = OkHttpUtils.post().
                url(fullurl);
        // Before any image load has saved a cookie, locSession is "".
        RequestCall mCall = builder.params(postParams)
                .addHeader("cookie", locSession)
                .build();
        mCall.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String msg = obj.optString("msg");
                    int code = obj.optInt("code");
                    // Unlike postLogin, "data" is read as a string, so a missing field gives ""
                    // instead of an error.
                    if (code == 0) {
                        String data = obj.optString("data");
                        callBack.onSucceed(data);
                    } else {
                        callBack.onFailed(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(-1, "处理数据出错");
                }
            }
        });
    }

    /**
     * 根据url加载图片
     *
     * @param url
     * @param target
     * @param callBack
     */
    public void loadImg(String url, final ImageView target, final OnRequestCallBack callBack) {
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不给力，请稍后重试。。");
            return;
        }

        // These timeouts (10 s connect, 6 s read and write) apply only to this call and override
        // the client defaults.
        OkHttpUtils.get().url(url)
                .tag(this)
                .build()
                .connTimeOut(10000l)
                .readTimeOut(6000l)
                .writeTimeOut(6000l)
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callBack.onFailed(-1, e.getMessage());
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        // A successful load sets the bitmap but does not call callBack.onSucceed.
                        target.setImageBitmap(response);
                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        // 保存返回的会话cookie，供post1使用
                        List<String> cookies = response.headers().values("Set-Cookie");
                        // Only the first Set-Cookie header is kept; a response without one leaves
                        // the previous session unchanged.
                        if (!cookies.isEmpty()) {
                            String s = cookies.get(0);
                            int end = s.indexOf(";");
                            // Drops the cookie attributes: "sid=abc; Path=/" is stored as
                            // "sid=abc".
                            locSession = end >= 0 ? s.substring(0, end) : s;
                        }
                        return super.validateReponse(response, id);
                    }
                });
    }
}
