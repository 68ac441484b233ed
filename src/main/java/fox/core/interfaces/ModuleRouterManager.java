/*
 * Resolves optional feature modules through ARouter path lookups and forwards calls to them, so
 * the core depends only on shared interfaces such as INative, IFragmentGo and IYUHttpVolleyClient.
 * Most methods look up a route, cast the result, and pass serviceName, action and callback on
 * unchanged. A null lookup is treated as the module being absent and becomes a YUModuleException.
 * Some methods degrade quietly instead: tracking and advertising init become no-ops, fragment
 * jumps return false, and the getters return whatever the lookup gave, possibly null. No state is
 * kept and each call repeats its own lookup, so no call order is required.
 */
package fox.core.interfaces;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.callback.IHttpCallBack;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.IEventTrack;
import com.obnozo.framework.facade.IFragmentGo;
import com.obnozo.framework.facade.INative;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IStorageFactory;
import com.obnozo.framework.facade.IYUHttpVolleyClient;
import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.http.HttpInputData;

import java.util.Map;

/**
 * Every route string here must match the path a module registers with ARouter exactly. A mismatch
 * makes the lookup come back null, and the call takes the missing-module branch.
 */
public class ModuleRouterManager {

    /**
     * All members are static, and this private constructor keeps the class from being
     * instantiated.
     */
    private ModuleRouterManager() {

    }

    /**
     * 埋点
     *
     * @param eventId 事件id
     */
    public static void eventTrack(String eventId, boolean isAll) {
        // A missing tracking module is silently ignored, so tracking never throws here. eventId
        // and isAll go to the module unchanged.
        IEventTrack track = (IEventTrack) ARouter.getInstance().build("/obnozo_trace/EventTrack").navigation();
        if (track != null) {
            track.track(eventId, isAll);
        }
    }

    /**
     * Tries the first push route and falls back to the second only when the first is absent. With
     * both present, the first always handles the call. YUModuleException is thrown only when
     * neither route resolves.
     */
    public static void push(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativePush = (INative) ARouter.getInstance().build("/obnozo_push/GTPushNative").navigation();
        if (iNativePush != null) {
            iNativePush.call(serviceName, action, callback);
        } else {
            INative iNativePushJp = (INative) ARouter.getInstance().build("/obnozo_push_jg/JPushNative").navigation();
            if (iNativePushJp != null) {
                iNativePushJp.call(serviceName, action, callback);
            } else {
                throwModuleNotFoundException();
            }
        }
    }

    /**
     * Same pattern as the other string-based bridges: resolve, forward serviceName, action and
     * callback unchanged, or throw YUModuleException with code "2". YUParamsException can only
     * come from the module's own call, because the missing-module helper throws nothing else.
     */
    public static void share(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeShare = (INative) ARouter.getInstance().build("/obnozo_share/ShareNative").navigation();
        if (iNativeShare != null) {
            iNativeShare.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * Uses the HTTP group's INative route. The three typed HTTP methods below use a separate
     * client route in the same group, and the two can be present independently.
     */
    public static void httpForJsApi(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeHttps = (INative) ARouter.getInstance().build("/obnozo_http/HttpRequestNative").navigation();
        if (iNativeHttps != null) {
            iNativeHttps.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * Sends a prepared HttpInputData through the client route. Results reach the caller only
     * through callback, since this method returns nothing.
     */
    public static void httpForHttpInputData(HttpInputData httpInputData, IHttpClientCallback callback) throws YUParamsException, YUModuleException {
        IYUHttpVolleyClient iyuHttpVolleyClient = (IYUHttpVolleyClient) ARouter.getInstance().build("/obnozo_http/YUHttpVolleyClient").navigation();
        if (iyuHttpVolleyClient != null) {
            iyuHttpVolleyClient.sendHttpRequest(httpInputData, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * Declares only YUModuleException, unlike the other HTTP bridges, so callers need not catch
     * YUParamsException here. url, param, headers and callBack are handed to the client as given.
     */
    public static void httpForMultipartRequest(String url, Map<String, Object> param, Map<String, String> headers, IHttpCallBack callBack) throws YUModuleException {
        IYUHttpVolleyClient iyuHttpVolleyClient = (IYUHttpVolleyClient) ARouter.getInstance().build("/obnozo_http/YUHttpVolleyClient").navigation();
        if (iyuHttpVolleyClient != null) {
            iyuHttpVolleyClient.sendMultipartRequest(url, param, headers, callBack);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * Cancels through the same client route by tag. This class sets no tags itself, so tag must
     * match whatever tag the request carried when the client sent it.
     */
    public static void cancelHttpRequest(String tag) throws YUModuleException {
        IYUHttpVolleyClient iyuHttpVolleyClient = (IYUHttpVolleyClient) ARouter.getInstance().build("/obnozo_http/YUHttpVolleyClient").navigation();
        if (iyuHttpVolleyClient != null) {
            iyuHttpVolleyClient.cancelHttpRequest(tag);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * A missing download module throws YUModuleException just as the other INative bridges do,
     * rather than returning quietly.
     */
    public static void fileDownload(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative NativeDownload = (INative) ARouter.getInstance().build("/obnozo_downloader/DownloadFileNative").navigation();
        if (NativeDownload != null) {
            NativeDownload.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void fileUpload(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeUpload = (INative) ARouter.getInstance().build("/obnozo_upload/UploadFileNative").navigation();
        if (iNativeUpload != null) {
            iNativeUpload.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void location(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeLocation = (INative) ARouter.getInstance().build("/obnozo_location/LocationNative").navigation();
        if (iNativeLocation != null) {
            iNativeLocation.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void face(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {

        INative iNativeFace = (INative) ARouter.getInstance().build("/obnozo_face/FaceNative").navigation();
        if (iNativeFace != null) {
            iNativeFace.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void finger(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {

        INative iNativeFinger = (INative) ARouter.getInstance().build("/obnozo_finger/FingerNative").navigation();
        if (iNativeFinger != null) {
            iNativeFinger.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void ocr(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeOcr = (INative) ARouter.getInstance().build("/obnozo_ocr/OCRNative").navigation();
        if (iNativeOcr != null) {
            iNativeOcr.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void barcode(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeBarcode = (INative) ARouter.getInstance().build("/obnozo_barcode/BarCodeNative").navigation();
        if (iNativeBarcode != null) {
            iNativeBarcode.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * Shares the obnozo_media group with audioRecord and audioPlayer, but each of the three
     * resolves its own path.
     */
    public static void media(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeMedia = (INative) ARouter.getInstance().build("/obnozo_media/MediaNative").navigation();
        if (iNativeMedia != null) {
            iNativeMedia.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 引导页跳转
     */
    public static boolean guide(FragmentManager fragmentManager, @IdRes int containView) {
        // Returns false in two cases, when the guide module is absent and when it reports
        // isCanGo() false, so callers cannot tell these cases apart. On true, the module has been
        // handed fragmentManager and the containView layout id to show its fragment.
        IFragmentGo iFragmentGo = (IFragmentGo) ARouter.getInstance().build("/obnozo_guide/GuideManager").navigation();
        if (iFragmentGo != null && iFragmentGo.isCanGo()) {
            iFragmentGo.goFragment(fragmentManager, containView);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 白片跳转
     */
    public static boolean advertising(FragmentManager fragmentManager, @IdRes int containView) {
        // Same contract as guide, but against the advertising route, which advertisingInit also
        // resolves.
        IFragmentGo iFragmentGo = (IFragmentGo) ARouter.getInstance().build("/obnozo_advertising/AdvertisingManager").navigation();
        if (iFragmentGo != null && iFragmentGo.isCanGo()) {
            iFragmentGo.goFragment(fragmentManager, containView);
            return true;
        } else {
            return false;
        }

    }


    /** 白片初始化 */
    public static void advertisingInit(Context context) {
        // Does nothing when the advertising module is absent, unlike the INative bridges, which
        // throw in that case.
        IFragmentGo iFragmentGo = (IFragmentGo) ARouter.getInstance().build("/obnozo_advertising/AdvertisingManager").navigation();
        if (iFragmentGo != null) {
            iFragmentGo.init(context);
        }

    }

    public static void xunfei(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeXunFei = (INative) ARouter.getInstance().build("/obnozo_iflytek/VoiceNative").navigation();
        if (iNativeXunFei != null) {
            iNativeXunFei.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * This bridge routes to StorageNative, a different path from the StorageFactory returned by
     * getStorage below.
     */
    public static void storage(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeStorage = (INative) ARouter.getInstance().build("/obnozo_storage/StorageNative").navigation();
        if (iNativeStorage != null) {
            iNativeStorage.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static IStorageFactory getStorage() {
        // Returns the lookup result directly, so the caller gets null when the storage module is
        // absent and must check before use.
        return (IStorageFactory) ARouter.getInstance().build("/obnozo_storage/StorageFactory").navigation();
    }

    public static IBootManager engine() {
        // Same nullable contract as getStorage: null means the boot manager route did not resolve.
        return (IBootManager) ARouter.getInstance().build("/obnozo_engine/BootManager").navigation();
    }

    public static IPackageUpgrade upgrade() {
        // Same nullable contract for the upgrade route, with no exception on absence.
        return (IPackageUpgrade) ARouter.getInstance().build("/obnozo_upgrade/AllPackageUpgrade").navigation();
    }

    /**
     * Resolves the keyboard route per call. Like the other bridges, it throws YUModuleException
     * with code "2" when the route is absent.
     */
    public static void keyboard(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeKeyboard = (INative) ARouter.getInstance().build("/obnozo_keyboard/PasswordKeyboardNative").navigation();
        if (iNativeKeyboard != null) {
            iNativeKeyboard.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void gesturelock(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeGestureLock = (INative) ARouter.getInstance().build("/obnozo_gesturelock/GestureNative").navigation();
        if (iNativeGestureLock != null) {
            iNativeGestureLock.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void language(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeMultiLanguage = (INative) ARouter.getInstance().build("/obnozo_language/MultiLanguageNative").navigation();
        if (iNativeMultiLanguage != null) {
            iNativeMultiLanguage.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void audioRecord(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        // Audio recording has its own route in the media group, so it can resolve even when
        // media() does not, and the reverse.
        INative iNativeAudioRecod = (INative) ARouter.getInstance().build("/obnozo_media/AudioRecordNative").navigation();
        if (iNativeAudioRecod != null) {
            iNativeAudioRecod.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void audioPlayer(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeAudioPlayer = (INative) ARouter.getInstance().build("/obnozo_media/AudioPlayNative").navigation();
        if (iNativeAudioPlayer != null) {
            iNativeAudioPlayer.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    public static void personalCall(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeDevelopment = (INative) ARouter.getInstance().build("/obnozo_custom_development/DevelopmentNative").navigation();
        if (iNativeDevelopment != null) {
            iNativeDevelopment.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }

    }

    public static void xindun(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative iNativeBigData = (INative) ARouter.getInstance().build("/obnozo_xindun/BigDataNative").navigation();
        if (iNativeBigData != null) {
            iNativeBigData.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }

    }

    public static void watermark(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative watermark = (INative) ARouter.getInstance().build("/obnozo_watermark/watermark").navigation();
        if (watermark != null) {
            watermark.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }

    }

    public static void calender(String serviceName, String action, ICallback callback) throws YUParamsException, YUModuleException {
        INative calender = (INative) ARouter.getInstance().build("/obnozo_calendar/calendar").navigation();
        if (calender != null) {
            calender.call(serviceName, action, callback);
        } else {
            throwModuleNotFoundException();
        }

    }

    /**
     * Always throws, so each bridge's else branch ends here. Code "2" and a fixed message are the
     * only information, and the message does not name the route that failed.
     */
    private static void throwModuleNotFoundException() throws YUModuleException {
        throw new YUModuleException("2", "not found class name.");
    }


}
