/*
 * Builds the headers for an outgoing request and, when asked, encrypts its body, with all
 * cryptography going through the shared securityBehavior. resetEncodeHeader merges the native
 * common headers with the API's own headers and fills in a blank deviceId. For non-GET requests it
 * also adds a signature and a consult entry, which carries a new encrypted work key when
 * negotiation is needed. getEncodeContent encrypts the body with the current work key.
 * saveWorkingKey must run after both, so that a key created while building headers is stored only
 * once the request has used it.
 */
package com.torlario.mobile.http.security;

import android.text.TextUtils;

import com.obnozo.framework.http.HttpInputData;
import com.torlario.mobile.http.header.YUHttpHeaderFactory;
import com.torlario.mobile.http.security.SecurityStrategy.SecurityBehavior;

import fox.core.Platform;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.LogHelper;

import java.util.HashMap;

/**
 * http请求的加解密
 */
public class HttpSecurityUtils {

    /**
     * Built once when the class loads, so the strategy inside reflects the security type
     * configured at that time.
     */
    static SecurityBehavior securityBehavior = new SecurityBehavior.Builder().build();//安全行为

    //通过请求时间+content+deviceId后4位
    private static String getSignValue(String content, String deviceId, String time) {
        // deviceId must be non-null and at least four characters long, otherwise length or
        // substring throws. Example: time "100", content "{a=1}" and deviceId "abcd1234" give the
        // token "100{a=1}1234".
        int len = deviceId.length();
        String requestToken = time + content + deviceId.substring(len - 4, len);
        // The mode string is passed on, but the shown sign implementations hash the token without
        // looking at it.
        return securityBehavior.sign(requestToken,"rsasm3");
    }


    /**
     * 加密请求头内容
     *
     * @param httpMethod
     * @param data
     * @return
     */
    public static HashMap<String, String> resetEncodeHeader(String httpMethod, HttpInputData data) {

        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> nativeHeader =
                YUHttpHeaderFactory.getInstance().getHttpNativeHeader(); //网络请求的本地公共请求头,阅读该方法去修改对应参数

        // Native headers go in first, so API headers put afterwards replace any entry with the
        // same key.
        headerMap.putAll(nativeHeader);//放入本地请求头参数

        HashMap<String, String> headers = data.getHeader();//API的参数作为请求头

        if (headers != null) {
            headerMap.putAll(headers);
        }

        // Covers both a missing and an empty deviceId; the signature below needs it.
        if (TextUtils.isEmpty(headerMap.get("deviceId"))) {
            headerMap.put("deviceId", DeviceIdGenerator
                    .readDeviceId(Platform.getInstance().getApplicationContext()));
        }


        // GET requests get neither a signature nor a consult entry.
        if ("GET".equalsIgnoreCase(httpMethod)) {
            return headerMap;//get请求时不需要再进行加解密
        }


        //标记内容签名,get方式请求时不需要进行设置

        String signValue = getSignValue(data.getParameter().toString(), headerMap.get("deviceId"), headerMap.get("timestamp"));
        // timestamp is read only from the merged headers; if it is absent, Java concatenation puts
        // the text "null" into the token.
        headerMap.put("signature", signValue);

        boolean isSendWorkKey = false;//外界传入需要进行密钥协商,若传1,每次都会协商对称密钥用于接口内容传输
        // A consult of "1" in the API headers forces a new key every time. Otherwise a key is
        // negotiated only when the body is to be encrypted and no work key exists yet, either
        // pending in memory or stored in preferences.
        if (headers != null && "1".equals(headers.get("consult"))) {//1需要协商

            isSendWorkKey = true;
        } else {
            if ("1".equals(data.getIsEncrypt())) {//接口内容需要加密
                if (TextUtils.isEmpty(SecurityKey.getWorkKey())) {
                    isSendWorkKey = true;
                }
            } else {
                isSendWorkKey = false;
            }
        }


        // createWorkKey also leaves the encrypted key pending in SecurityKey, so getEncodeContent
        // for this same request uses the new key.
        if (isSendWorkKey) {

            //生成密钥key
            String workKey = securityBehavior.createWorkKey();
            //加密密钥后放入请求头
            String encodeWorkKey = securityBehavior.security(workKey,"sha256sm2");
            headerMap.put("consult", encodeWorkKey);//密钥协商
        } else {
            // Replaces any consult value copied from the API headers, such as the "1" flag, so
            // that value is not sent as is.
            headerMap.put("consult", null);

        }

        return headerMap;
    }


    /**
     * 请求体进行加密
     *
     * @param originContent
     * @return
     */
    public static String getEncodeContent(String originContent, String isEncrypt) {
        LogHelper.info(HttpSecurityUtils.class, " getEncodeContent isEncrypt " + isEncrypt);
        try {
            if ("1".equals(isEncrypt)) {

                // Can be an empty string when no key is pending or stored; the strategy then
                // receives that as the key.
                String workKey = SecurityKey.getWorkKey();
                //取工作密钥(共用一个工作密钥key)进行加密
                return  securityBehavior.security(originContent,"aessm4",workKey);
            } else {
                return originContent;
            }
        } catch (Exception e) {
            // Any failure here yields null instead of the plain body.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 保存密钥，必须在加密和设置请求头之后调用
     * 建议提供一个拦截器在请求完成后调用此方法
     */
    public static synchronized void saveWorkingKey() {
        // Stores the pending key, if there is one, and clears it; synchronized so that concurrent
        // callers do not interleave the save and the clear.
        SecurityKey.saveWorkKey();
    }
}
