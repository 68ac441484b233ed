/*
 * Performs AES encoding or decoding, RSA encryption and MD5 digests for script calls, chosen by
 * the exact, case-sensitive action "aes", "rsa" or "md5". Unlike the other call methods here, the
 * first parameter is the JSON options and the second is the action. JSON parse failures report
 * 77001. Cipher failures are turned into the private EncryptException and report 77003.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.security.aes.AESUtils;
import fox.core.security.rsa.RSAUtils;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptDesEncryptNative implements INative {

    private static final String PARAMS_EMPTY = "77001";

    private static final String PARAMS_EMPTY_MSG = "必要参数为空";

    private static final String ENCODE_OR_DECODE_FAIL = "77003";

    private static final String ENCODE_OR_DECODE_FAIL_MSG = "加密失败或解密失败";

    private static final String AES = "aes";

    private static final String RSA = "rsa";

    private static final String MD5 = "md5";

    @Override
    public void init(Context ctx) {

    }

    @Override
    public void call(final String options, final String action, final ICallback callback)
            throws YUParamsException {
        try {
            JSONObject param = new JSONObject(options);

            JSONObject jsonObject = new JSONObject();
            String result;
            switch (action) {
            case AES:
                String originData = param.optString("originData");
                String key = param.optString("key");
                int encode = param.optInt("encrypt");
                // "encrypt" equal to 1 encodes; any other value decodes, including a missing key,
                // which optInt reads as 0.
                if (encode == 1) {
                    result = AESUtils.aesEncode(originData,key);
                }else {
                    result = AESUtils.aesDecode(originData,key);
                }

                // An empty or null result is treated as a failure and reported as 77003.
                if (TextUtils.isEmpty(result)) {
                    throw new EncryptException();
                } else {
                    jsonObject.put("resultData", result);
                    callback.run("0", "OK", jsonObject);
                }
                break;
            case RSA:
                String publicKey = param.optString("publicKey");
                String text = param.optString("text");
                try {
                    // Any exception from RSAUtils.encrypt becomes 77003 through EncryptException.
                    result = RSAUtils.encrypt(text,publicKey);
                }catch (Exception e) {
                    e.printStackTrace();
                    throw new EncryptException();
                }
                jsonObject.put("data",result);
                callback.run("0", "OK", jsonObject);
                break;
            case MD5:
                String md5Text = param.optString("text");
                try {
                    // The text is turned into bytes with the platform default charset before
                    // digesting.
                    result = MD5Util.digestMD5(md5Text.getBytes());
                }catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    throw new EncryptException();
                }
                jsonObject.put("data",result);
                callback.run("0", "OK", jsonObject);
                break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callback.run(PARAMS_EMPTY, PARAMS_EMPTY_MSG, "");
        } catch (EncryptException e) {
            e.printStackTrace();
            callback.run(ENCODE_OR_DECODE_FAIL, ENCODE_OR_DECODE_FAIL_MSG, "");
        }
    }


    private void aesHandler(String originData,String key,int encode) {

    }


    /**
     * Internal marker exception that lets every cipher failure share the single 77003 catch.
     */
    private static class EncryptException extends Exception {}
}
