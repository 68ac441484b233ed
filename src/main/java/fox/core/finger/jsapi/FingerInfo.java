/*
 * Thin facade over the FingerPrintManager singleton. Verification and touch-id updates pass the
 * callback straight through, while the two support queries build beans and return them serialized
 * as JSON strings.
 */
package fox.core.finger.jsapi;

import fox.core.finger.FingerPrintManager;
import fox.core.finger.IFingerCallBack;
import fox.core.finger.R;
import fox.core.finger.bean.BiometricsBean;
import fox.core.finger.bean.FingerResult;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;

public class FingerInfo {
    private static final Class TAG = FingerInfo.class;

    /**
     * 指纹识别
     * @param callBack
     */
    public void fingerPrintVerification(IFingerCallBack callBack){
        FingerPrintManager.getInstance().fingerPrintVerification(callBack);

    }
    /**
     * 查询设备是否支持 指纹识别
     * @return
     */
    public String hasFingerPrint(){
        FingerResult result = new FingerResult();
        // Inverted encoding: hasFingerPrint is 1 when no fingerprint hardware is detected and 0
        // when it is.
        result.hasFingerPrint = !FingerPrintManager.getInstance().hasFingerPrint()?1:0;
        return GsonHelper.toJsonString(result);
    }

    /**
     * 查询设备是否支持 指纹&人脸识别
     * @return
     */
    public String deviceBiometrics(){
        FingerResult result = new FingerResult();
        result.hasFingerPrint = !FingerPrintManager.getInstance().hasFingerPrint()?1:0;
        boolean hasFingerPint = FingerPrintManager.getInstance().hasFingerPrint();
        boolean hasFaceting = FingerPrintManager.getInstance().hasFaceId();
        BiometricsBean bean = new BiometricsBean();
        // biometricsType encodes support as 0 none, 1 fingerprint only, 2 face only and 3 both.
        // The four branches cover every combination of the two flags, each with a matching
        // resource text.
        if(hasFingerPint&&hasFaceting){
            bean.biometricsType = 3;
            bean.biometricsText = ResourseUtil.getStringById(R.string.sopport_face_finger);
        }else if(!hasFingerPint&&!hasFaceting){
            bean.biometricsType = 0;
            bean.biometricsText = ResourseUtil.getStringById(R.string.not_sopport_face_finger);
        }else if(!hasFingerPint && hasFaceting){
            bean.biometricsType = 2;
            bean.biometricsText = ResourseUtil.getStringById(R.string.sopport_face);
        }else if(hasFingerPint && !hasFaceting){
            bean.biometricsType = 1;
            bean.biometricsText = ResourseUtil.getStringById(R.string.sopport_finger);
        }
        return GsonHelper.toJsonString(bean);
    }

    /**
     * 更新 指纹识别数据，删除已存在的指纹缓存数据
     * @param callBack
     */
    public void updateTouchId(IFingerCallBack callBack){
        FingerPrintManager.getInstance().updateTouchId(callBack);
    }

}
