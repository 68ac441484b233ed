/*
 * Routes a call from script code to the native handler for a module, given a module nickname, an
 * action name and a parameter string. A static table maps built-in nicknames to handler keys, and
 * a second static table holds nicknames added at run time through registerPersonalClass.
 * callNativeModule looks the nickname up in both tables, then walks an if-else chain that either
 * creates a fresh native handler object or hands off to a ModuleRouterManager method. Only when no
 * branch matches the handler key is the call forwarded to a registered custom class. Because both
 * tables are static, every caller shares them.
 */
package fox.core.proxy.proxycall;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUException;
import com.obnozo.framework.exception.YUModuleException;

import fox.core.event.EventListenerNative;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.proxy.system.natives.ApplicationNative;
import fox.core.proxy.system.natives.ClipboardNative;
import fox.core.proxy.system.natives.ContactsNative;
import fox.core.proxy.system.natives.EncryptDesEncryptNative;
import fox.core.proxy.system.natives.FileNative;
import fox.core.proxy.system.natives.KeyboardNative;
import fox.core.proxy.system.natives.PlatformNative;
import fox.core.proxy.system.natives.ScreenBrightNative;
import fox.core.proxy.system.natives.SystemInfoNative;
import fox.core.proxy.system.natives.TelephonyNative;
import fox.core.proxy.system.natives.UINative;
import fox.core.proxy.system.natives.WebViewNative;
import fox.core.proxy.system.natives.ZipNative;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no instance fields of its own; the singleton only gives callers one shared object, and all
 * lookups go through the static tables.
 */
public class YUModuleManager {

    ////////////////////////////////////////////
    // 内部提供模块 //
    ///////////////////////////////////////////
    private static final String EVENT_LISTENER_ALL = "EventListener";             //事件中心
    /**
     * Each constant serves both as a nickname key and as the handler key stored for it, so the
     * value read back in callNativeModule equals the constant its branch compares against.
     */
    private static final String SYSTEMINFO = "SystemInfo";                        //系统信息
    private static final String FILE = "File";                                    //文件
    private static final String HTTPREQUEST = "Request";                          //Http请求
    private static final String MEDIA = "Media";                                  //视频框架
    private static final String CAMERA = "Camera";                                //相机
    private static final String GALLERY = "Gallery";                              //相册
    private static final String PUSH = "Push";                                    //推送
    private static final String STORAGE = "Storage";                              //本地存储
    private static final String PASTBOARD = "PastBoard";                          //剪切板
    private static final String KEYBOARD = "Keyboard";                            //键盘
    private static final String LOCATION = "Location";                            //定位
    private static final String PLATFORM = "Platform";                            //平台
    private static final String SCREEN = "Screen";                                //屏幕
    private static final String TELEPHONY = "Telephony";                          //数据采集
    private static final String ACTIONSHEET = "ActionSheet";                      //ActionSheet
    private static final String LOADING = "Loading";                              //Loading
    private static final String TOAST = "Toast";                                  //Toast
    private static final String ZIP = "Zip";                                      //压缩模块
    private static final String BARCODE = "BarCode";                              //条形码的扫描
    private static final String APPLICATION = "Application";                      //项目的基本信息
    private static final String PASSWORDKEYBOARD = "PasswordKeyboard";            //密码输入框
    private static final String SHARE = "Share";                                  //分享
    private static final String OCR = "OCR";                                      //身份证、银行卡的OCR
    private static final String FACE = "Face";                                    //人脸识别和活体检测
    private static final String TOUCHID = "TouchId";                              //TouchId 指纹识别
    private static final String DOWNLOAD_FILE = "Downloader";                     //下载文件
    private static final String UPLOAD_FILE = "Uploader";                         //上传文件
    private static final String CONTACTS = "Contacts";                            //原生通讯录
    private static final String WEBVIEW = "Webview";                              //原生webview的集成
    private static final String VOICE = "Voice";                                  //讯飞语音
    private static final String GESTURE = "Gesture";                              //手势密码
    private static final String LANGUAGE = "Language";                            //多语言
    private static final String NATIVEROUTER = "Router";                          //Native路由
    private static final String AUDIO_RECORD = "AudioRecord";                     //录制音频一体化模块
    private static final String AUDIO_PLAYER = "AudioPlay";                       //播放音频一体化模块
    private static final String XINDUN = "XinDun";                                //信盾
    private static final String WATER_MARK = "WaterMark";                         //水印
    private static final String CALENDAR = "Calendar";                            //日历
    private static final String ENCRYPT_DES_ENCRYPT = "EncryptDesEncrypt";        //DES 加密

    /**
     * Built-in nickname to handler key. It is filled once in the static block and only read
     * afterwards.
     */
    private static Map<String, String> nativeNickNameMaps;
    /**
     * Run-time nickname to the fully qualified name of a registered custom class. It starts empty
     * and changes only through registerPersonalClass and unRegisterPersonalClass.
     */
    private static Map<String, String> customNickNameMaps;

    static {
        // Lookups in this map are case-sensitive, so a call with nickname zip finds nothing here,
        // even though some branches below compare handler keys with equalsIgnoreCase.
        nativeNickNameMaps = new HashMap<>();
        nativeNickNameMaps.put(EVENT_LISTENER_ALL, "EventListener");
        nativeNickNameMaps.put(SYSTEMINFO, "SystemInfo");

        //FileOperator
        nativeNickNameMaps.put(FILE, "File");
        // The nickname FileOperator maps to the key FileOperator. No branch below equals that key
        // (File.equalsIgnoreCase does not match it), so such a call reaches the final else.
        nativeNickNameMaps.put(FILE + "Operator", "FileOperator");

        nativeNickNameMaps.put(HTTPREQUEST, "Request");

        //视频管理模块
        nativeNickNameMaps.put(MEDIA, "Media");
        //调用相机
        nativeNickNameMaps.put(CAMERA, "Camera");
        //调用相册
        nativeNickNameMaps.put(GALLERY, "Gallery");

        nativeNickNameMaps.put(PUSH, "Push");
        nativeNickNameMaps.put(STORAGE, "Storage");
        //剪切板
        nativeNickNameMaps.put(PASTBOARD, "PastBoard");
        nativeNickNameMaps.put(KEYBOARD, "Keyboard");
        //获取当前位置
        nativeNickNameMaps.put(LOCATION, "Location");
        //平台
        nativeNickNameMaps.put(PLATFORM, "Platform");
        //屏幕
        nativeNickNameMaps.put(SCREEN, "Screen");
        //系统数据采集模块
        nativeNickNameMaps.put(TELEPHONY, "Telephony");
        //native actionsheet部件
        nativeNickNameMaps.put(ACTIONSHEET, "ActionSheet");
        //native loading部件
        nativeNickNameMaps.put(LOADING, "Loading");
        //native toast部件
        nativeNickNameMaps.put(TOAST, "Toast");
        //压缩包解压模块
        nativeNickNameMaps.put(ZIP, "Zip");
        //条形码扫描
        nativeNickNameMaps.put(BARCODE, "BarCode");
        //项目的基本信息
        nativeNickNameMaps.put(APPLICATION, "Application");
        // 密码输入框
        nativeNickNameMaps.put(PASSWORDKEYBOARD, "PasswordKeyboard");
        //分享
        nativeNickNameMaps.put(SHARE, "Share");
        //身份证、银行卡的OCR
        nativeNickNameMaps.put(OCR, "OCR");
        //活体检测
        nativeNickNameMaps.put(FACE, "Face");
        //TouchId
        nativeNickNameMaps.put(TOUCHID, "TouchId");

        nativeNickNameMaps.put(DOWNLOAD_FILE, "Downloader");
        nativeNickNameMaps.put(UPLOAD_FILE, "Uploader");
        //原生通讯录
        nativeNickNameMaps.put(CONTACTS, "Contacts");
        //原生webview的集成
        nativeNickNameMaps.put(WEBVIEW, "Webview");
        //讯飞语音
        nativeNickNameMaps.put(VOICE, "Voice");
        //手势密码
        nativeNickNameMaps.put(GESTURE, "Gesture");
        //多语言
        nativeNickNameMaps.put(LANGUAGE, "Language");
        //原生路由
        nativeNickNameMaps.put(NATIVEROUTER, "Router");
        //录制音频一体化
        nativeNickNameMaps.put(AUDIO_RECORD, "AudioRecord");
        //播放音频一体化
        nativeNickNameMaps.put(AUDIO_PLAYER, "AudioPlay");
        //信盾
        nativeNickNameMaps.put(XINDUN, "XinDun");
        //水印
        nativeNickNameMaps.put(WATER_MARK, "WaterMark");
        //日历
        nativeNickNameMaps.put(CALENDAR, "Calendar");
        //des加密
        nativeNickNameMaps.put(ENCRYPT_DES_ENCRYPT, "EncryptDesEncrypt");

        // Created in the static block so registration can put into it without a null check.
        customNickNameMaps = new HashMap<>();
    }

    /**
     * Action names passed to ModuleRouterManager.personalCall to tell the router to register or
     * unregister a custom class.
     */
    final String REGISTER_PERSONAL_CLASS = "register_personal_class";
    final String UNREGISTER_PERSONAL_CLASS = "unregister_personal_class";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    static volatile YUModuleManager mModuleManager;

    /**
     * The unlocked check skips synchronization once the instance exists. The locked recheck stops
     * two racing threads from each creating one.
     */
    public static YUModuleManager getInstance() {
        if (mModuleManager == null)
            synchronized (YUModuleManager.class) {
                if (mModuleManager == null)
                    mModuleManager = new YUModuleManager();
            }

        return mModuleManager;
    }

    /**
     * Returns false at once for a null or empty nickname or a null class. The router is told about
     * the class first, and the nickname is recorded only if that call does not throw, so a failed
     * router call leaves the table unchanged and returns false. Registering the same nickname
     * again replaces the stored class name.
     */
    public boolean registerPersonalClass(Class modelClass, String nickName) {
        if (TextUtils.isEmpty(nickName) || modelClass == null)
            return false;

        try {
            ModuleRouterManager.personalCall(REGISTER_PERSONAL_CLASS, modelClass.getName(), null);
            customNickNameMaps.put(nickName, modelClass.getName());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The table entry is removed before the router call, so if the router throws, the nickname is
     * already gone yet false is returned. The router receives the nickname here, whereas
     * registration passed it the class name. Removing a nickname that was never registered still
     * returns true when the router does not throw.
     */
    public boolean unRegisterPersonalClass(String nickName) {
        if (TextUtils.isEmpty(nickName))
            return false;

        try {
            customNickNameMaps.remove(nickName);
            ModuleRouterManager.personalCall(UNREGISTER_PERSONAL_CLASS, nickName, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dispatches one script call. The built-in table wins when a nickname is in both tables. For
     * example, a custom module registered as Zip still reaches ZipNative, because nativeClassName
     * is then Zip and that branch matches before the custom fallback.
     */
    public void callNativeModule(String nickName, String actionName, String param, ICallback ICall) throws YUException {
        String nativeClassName = nativeNickNameMaps.get(nickName);
        String customClassName = customNickNameMaps.get(nickName);
        // TextUtils.isEmpty treats null and the empty string alike, so a nickname must resolve to
        // a non-empty value in at least one table.
        if (TextUtils.isEmpty(nativeClassName) && TextUtils.isEmpty(customClassName)) {
            // Code 2 is also used by the final throw, so callers cannot tell an unknown nickname
            // from an unhandled handler key by code alone.
            throw new YUModuleException("2", "not found class name.");
        }

        // For a nickname found only in the custom table, nativeClassName is null, so the log line
        // reads null followed by the action name.
        LogHelper.info(YUModuleManager.class,
                nativeClassName + "." + actionName);

        // Each branch compares the handler key, never the raw nickname. A null key makes every
        // equals and equalsIgnoreCase below return false, which sends custom-only nicknames to the
        // final else.
        if (EVENT_LISTENER_ALL.equals(nativeClassName)) {
            // Every local handler is created fresh for each call, so nothing carries over between
            // calls through this class. EventListener, Keyboard and Screen also read the callback
            // id from ICall, so ICall must not be null for those nicknames.
            new EventListenerNative().call(actionName, param, ICall.getCallbackId(), ICall);
        } else if (SYSTEMINFO.equalsIgnoreCase(nativeClassName)) {
            new SystemInfoNative().call(actionName, param, ICall);
        } else if (FILE.equalsIgnoreCase(nativeClassName)) {
            new FileNative().call(actionName, param, ICall);
        } else if (HTTPREQUEST.equals(nativeClassName)) {
            // This and the other ModuleRouterManager branches pass actionName, param and ICall
            // through unchanged.
            ModuleRouterManager.httpForJsApi(actionName, param, ICall);
        } else if (MEDIA.equalsIgnoreCase(nativeClassName)
                || CAMERA.equalsIgnoreCase(nativeClassName)
                || GALLERY.equalsIgnoreCase(nativeClassName)) {
            // Media, Camera and Gallery share one router entry, which receives only actionName and
            // param, not which of the three nicknames was used.
            ModuleRouterManager.media(actionName, param, ICall);
        } else if (PUSH.equals(nativeClassName)) {
            ModuleRouterManager.push(actionName, param, ICall);
        } else if (STORAGE.equals(nativeClassName)) {
            ModuleRouterManager.storage(actionName, param, ICall);
        } else if (PASTBOARD.equals(nativeClassName)) {
            new ClipboardNative().call(actionName, param, ICall);
        } else if (KEYBOARD.equals(nativeClassName)) {
            new KeyboardNative().call(actionName, param, ICall.getCallbackId(), ICall);
        } else if (LOCATION.equals(nativeClassName)) {
            ModuleRouterManager.location(actionName, param, ICall);
        } else if (PLATFORM.equals(nativeClassName)) {
            new PlatformNative().call(actionName, param, ICall);
        } else if (SCREEN.equals(nativeClassName)) {
            new ScreenBrightNative().call(actionName, param, ICall.getCallbackId(), ICall);
        } else if (TELEPHONY.equals(nativeClassName)) {
            new TelephonyNative().call(actionName, param, ICall);
        } else if (ACTIONSHEET.equals(nativeClassName)) {
            // ActionSheet, Loading, Toast and Router all go to a new UINative. The nickname is not
            // passed, so the handler sees only actionName and param.
            new UINative().call(actionName, param, ICall);
        } else if (LOADING.equals(nativeClassName)) {
            new UINative().call(actionName, param, ICall);
        } else if (TOAST.equals(nativeClassName)) {
            new UINative().call(actionName, param, ICall);
        } else if (ZIP.equals(nativeClassName)) {
            new ZipNative().call(actionName, param, ICall);
        } else if (BARCODE.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.barcode(actionName, param, ICall);
        } else if (APPLICATION.equalsIgnoreCase(nativeClassName)) {
            new ApplicationNative().call(actionName, param, ICall);
        } else if (PASSWORDKEYBOARD.equals(nativeClassName)) {
            ModuleRouterManager.keyboard(actionName, param, ICall);
        } else if (SHARE.equals(nativeClassName)) {
            ModuleRouterManager.share(actionName, param, ICall);
        } else if (OCR.equals(nativeClassName)) {
            ModuleRouterManager.ocr(actionName, param, ICall);
        } else if (FACE.equals(nativeClassName)) {
            ModuleRouterManager.face(actionName, param, ICall);
        } else if (TOUCHID.equals(nativeClassName)) {
            ModuleRouterManager.finger(actionName, param, ICall);
        } else if (DOWNLOAD_FILE.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.fileDownload(actionName, param, ICall);
        } else if (UPLOAD_FILE.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.fileUpload(actionName, param, ICall);
        } else if (CONTACTS.equals(nativeClassName)) {
            new ContactsNative().call(actionName, param, ICall);
        } else if (WEBVIEW.equals(nativeClassName)) {
            new WebViewNative().call(actionName, param, ICall);
        } else if (VOICE.equals(nativeClassName)) {
            ModuleRouterManager.xunfei(actionName, param, ICall);
        } else if (GESTURE.equals(nativeClassName)) {
            ModuleRouterManager.gesturelock(actionName, param, ICall);
        } else if (LANGUAGE.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.language(actionName, param, ICall);
        } else if (NATIVEROUTER.equalsIgnoreCase(nativeClassName)) {
            new UINative().call(actionName, param, ICall);
        } else if (AUDIO_RECORD.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.audioRecord(actionName, param, ICall);
        } else if (AUDIO_PLAYER.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.audioPlayer(actionName, param, ICall);
        } else if (XINDUN.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.xindun(actionName, param, ICall);
        } else if (WATER_MARK.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.watermark(actionName, param, ICall);
        } else if (CALENDAR.equalsIgnoreCase(nativeClassName)) {
            ModuleRouterManager.calender(actionName, param, ICall);
        } else if (ENCRYPT_DES_ENCRYPT.equalsIgnoreCase(nativeClassName)) {
            // This handler's call takes param before actionName, the reverse of the argument order
            // used by the other native handlers here.
            new EncryptDesEncryptNative().call(param, actionName, ICall);
        } else {
            // Reached when the handler key matched no branch. That is either a custom-only
            // nickname, whose key is null, or a built-in key such as FileOperator that no branch
            // covers.
            if (!TextUtils.isEmpty(customClassName)) {
                // The nickname and raw parameter are wrapped as JSON, and actionName becomes
                // personalCall's action. For example, nickname Foo, action bar and param {} become
                // personalCall("bar", {"nickName":"Foo","param":"{}"}, ICall), with param escaped
                // as a string value.
                JsonObject object = new JsonObject();
                object.addProperty("nickName", nickName);
                object.addProperty("param", param);
                ModuleRouterManager.personalCall(actionName, object.toString(), ICall);
            } else {
                // Only a built-in nickname with an unmatched key and no custom entry gets here,
                // since a nickname in neither table was already rejected at the top.
                throw new YUModuleException("2", "not found method name in class" + nickName);
            }
        }
    }
}
