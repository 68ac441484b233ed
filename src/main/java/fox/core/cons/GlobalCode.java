/*
 * Maps result codes to English messages through one static table filled at class load. Every
 * getMsgByCode delegates to the same lookup, so any group answers codes from other groups too, and
 * an unknown code yields an empty string. The groups hold their codes as String constants. File
 * also has an int, and UploadFileErrorCode.refused turns an upload exception number into a code.
 */
package fox.core.cons;

import java.util.HashMap;
import java.util.Map;

/**
 * Result codes that natives hand to the page. "0" is success and "1" progress; every other code is
 * a failure, grouped by module. Each group's getMsgByCode answers any code, known or not.
 */
public class GlobalCode {

    /**
     * Written only in the static block below and only read afterwards, by lookup.
     */
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        // Only "0" has an entry for success. "1" (progress) is missing, so its lookup returns an
        // empty string.
        MESSAGES.put("0", "success");
        // 500xx are bridge-level failures that BridgeCode names.
        MESSAGES.put("50001", "parameter data is invalid");
        MESSAGES.put("50002", "action is not supported");
        MESSAGES.put("50003", "cancelled by the user");
        // 51xxx belongs to ApplicationCode, including the web view errors 51004 to 51006.
        MESSAGES.put("51001", "required parameter is empty");
        MESSAGES.put("51002", "parameter is invalid");
        MESSAGES.put("51003", "file does not exist");
        MESSAGES.put("51004", "web view is hidden");
        MESSAGES.put("51005", "path is invalid or cannot be written");
        MESSAGES.put("51006", "path must end with .png or .jpg");
        // 54xxx are file operation failures, named in the File group.
        MESSAGES.put("54001", "parameter is invalid");
        MESSAGES.put("54002", "parameter is empty");
        MESSAGES.put("54003", "file or folder does not exist");
        MESSAGES.put("54004", "a folder cannot go into its own child");
        MESSAGES.put("54005", "target already exists");
        MESSAGES.put("54006", "operation failed");
        MESSAGES.put("54007", "file system is not supported");
        MESSAGES.put("54008", "remove failed");
        MESSAGES.put("54009", "file cannot be created");
        MESSAGES.put("54010", "create failed");
        // 55xxx is Screen, 56xxx SystemInfo and 57xxx UI; these groups hold only parameter errors.
        MESSAGES.put("55001", "parameter is empty");
        MESSAGES.put("55002", "parameter is invalid");
        MESSAGES.put("56001", "parameter is empty");
        MESSAGES.put("56002", "parameter is invalid");
        MESSAGES.put("57001", "parameter is invalid");
        // 58xxx is Contact, 59xxx WebViewCode.
        MESSAGES.put("58001", "contacts permission is denied");
        MESSAGES.put("58002", "contacts cannot be read");
        MESSAGES.put("59001", "parameter is empty");
        MESSAGES.put("59002", "web view does not exist");
        MESSAGES.put("59003", "parameter is invalid");
        MESSAGES.put("59004", "web view cannot be closed");
        // 60xxx is Compress; 60004 and 60005 repeat file-operation messages under their own codes.
        MESSAGES.put("60001", "parameter is empty");
        MESSAGES.put("60002", "parameter is invalid");
        MESSAGES.put("60003", "operation failed");
        MESSAGES.put("60004", "file or folder does not exist");
        MESSAGES.put("60005", "file system is not supported");
        MESSAGES.put("60006", "picture information cannot be read");
        // 61xxx is EventType, 62xxx Storage.
        MESSAGES.put("61001", "event listener already exists");
        MESSAGES.put("61002", "event is not supported");
        MESSAGES.put("62001", "parameter is empty");
        MESSAGES.put("62002", "parameter is not supported");
        MESSAGES.put("62003", "storage operation failed");
        // 63xxx is DownloadFileErrorCode. That group has no getMsgByCode of its own, so these
        // messages are read through another group's method.
        MESSAGES.put("63001", "required parameter is empty");
        MESSAGES.put("63002", "parameter is invalid");
        MESSAGES.put("63003", "download failed");
        MESSAGES.put("63004", "task cannot be started");
        MESSAGES.put("63005", "task is not downloading");
        MESSAGES.put("63006", "task is not paused");
        MESSAGES.put("63007", "task does not exist");
        // 64xxx is GestureLock.
        MESSAGES.put("64001", "parameter is invalid");
        MESSAGES.put("64002", "other way chosen");
        MESSAGES.put("64003", "too many wrong gestures");
        // 66xxx are uploads. 66004 to 66008 have no named constant; only
        // UploadFileErrorCode.refused produces them.
        MESSAGES.put("66001", "required parameter is empty");
        MESSAGES.put("66002", "parameter is invalid");
        MESSAGES.put("66003", "upload failed");
        MESSAGES.put("66004", "the upload has nothing to send");
        MESSAGES.put("66005", "the upload is not running and cannot pause");
        MESSAGES.put("66006", "the upload is not paused and cannot resume");
        MESSAGES.put("66007", "no such upload");
        MESSAGES.put("66008", "the file does not exist");
        // 10xxx fingerprint codes are listed out of numeric order. Since the table is keyed by
        // string, order has no effect.
        MESSAGES.put("10006", "device does not support fingerprint");
        MESSAGES.put("10001", "fingerprint not recognised");
        MESSAGES.put("10002", "fingerprints have changed");
        MESSAGES.put("10003", "password login chosen");
        MESSAGES.put("10004", "too many attempts, fingerprint is locked");
        MESSAGES.put("10005", "no screen lock is set");
        MESSAGES.put("10007", "fingerprint cancelled");
        MESSAGES.put("10008", "no fingerprint is enrolled");
        // 52xxx are permission denials, and 52002 and 52004 share one message. The Permission
        // group names no constants for these codes.
        MESSAGES.put("52001", "camera permission is denied");
        MESSAGES.put("52002", "storage permission is denied");
        MESSAGES.put("52003", "phone permission is denied");
        MESSAGES.put("52004", "storage permission is denied");
        MESSAGES.put("52005", "record permission is denied");
    }

    /**
     * Returns "" for an unknown or null code, so callers never receive null.
     */
    private static String lookup(String code) {
        String msg = MESSAGES.get(code);
        return msg == null ? "" : msg;
    }

    public static class BridgeCode {
        public static final String BRIDGE_CALL_SUCCESS = "0";
        public static final String BRIDGE_EXCEPTION_DATA = "50001";
        public static final String BRIDGE_EXCEPTION_ACTION = "50002";
        public static final String BRIDGE_GENERAL_CANCEL = "50003";

        public static String getMsgByCode(String code) {
            // Not limited to 500xx codes: getMsgByCode("54003") here also returns the file
            // message.
            return lookup(code);
        }
    }

    public static class ApplicationCode {
        /**
         * Same value as BRIDGE_CALL_SUCCESS and FINGER_OK, all meaning success.
         */
        public static final String APPLICATIO_DIAL_OK = "0";
        public static final String APPLICATIO_MAST_PARAM_EMPTY = "51001";
        public static final String APPLICATIO_PARAM_ERROR = "51002";
        public static final String APPLICATIO_OPEN_FILE_NOEXISTS = "51003";
        public static final String WEBVIEW_HIDE_EXCEPTION = "51004";
        public static final String WEBVIEW_PATH_EXCEPTION = "51005";
        public static final String WEBVIEW_PATH_FORMART_EXCEPTION = "51006";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    /**
     * Holds no constants; its lookup covers the 52xxx codes like any other group's.
     */
    public static class Permission {
        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class File {
        /**
         * An int, unlike the other codes, with no entry in the message table.
         */
        public static final int IO_FILE_PICK_REQUEST_CODE = 5400;
        public static final String IO_EXCEPTION_PARAMS_FAILURE = "54001";
        public static final String IO_EXCEPTION_EMPTY_PARAMS = "54002";
        public static final String IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS = "54003";
        public static final String IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS = "54004";
        public static final String IO_EXCEPTION_FILE_TAKE_UP_PARAMS = "54005";
        public static final String IO_EXCEPTION_OPERATE_FAILURE_PARAMS = "54006";
        public static final String IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM = "54007";
        public static final String IO_EXCEPTION_REMOVE_FAILURE_PARAMS = "54008";
        public static final String IO_EXCEPTION_CREATE_FILE_FAILURE = "54009";
        public static final String IO_EXCEPTION_CREATE_FAILURE_PARAMS = "54010";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class Screen {
        public static final String SCREEN_IS_EMPTY_PARAMS = "55001";
        public static final String SCREEN_EXCEPTION_ERROR_PARAMS = "55002";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class SystemInfo {
        public static final String SYSTEMINFO_PARAM_IS_EMPTY = "56001";
        public static final String SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS = "56002";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class UI {
        public static final String UI_PARAM_EXCEPTION_ERROR_PARAMS = "57001";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class Contact {
        public static final String CONTACT_PERMISSION_IS_NOT_ENABLED = "58001";
        public static final String CONTACT_GET_FAIL = "58002";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class WebViewCode {
        public static final String WEBVIEW_PARAMS_EMPTY = "59001";
        public static final String WEBVIEW_NO_EXISTS = "59002";
        public static final String WEBVIEW_PARAM_EXCEPTION = "59003";
        public static final String WEBVIEW_CLOSE_FAILD = "59004";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class Compress {
        public static final String COMPRESS_EXCEPTION_EMPTY_PARAMS = "60001";
        public static final String COMPRESS_EXCEPTION_ERROR_PARAMS = "60002";
        public static final String COMPRESS_EXCEPTION_OPERATE_FAIL = "60003";
        public static final String COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST = "60004";
        public static final String COMPRESS_NOT_SUPPORT_FILE_SYSTEM_ = "60005";
        public static final String COMPRESS_PICTURE_EXCEPTION_INFO_FAIL = "60006";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class EventType {
        public static final String EVENT_HAS_EXIST = "61001";
        public static final String EVENT_NOT_SUPPORT = "61002";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class Storage {
        public static final String STORAGE_IS_EMPTY_PARAMS = "62001";
        public static final String STORAGE_NOT_SUPPORT_PARAMS = "62002";
        public static final String STORAGE_OPERATE_FAIL = "62003";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    /**
     * Has no getMsgByCode; these codes get their messages through any other group's lookup.
     */
    public static class DownloadFileErrorCode {
        public static final String DOWNLOAD_FILE_MAST_PARAM_EMPTY = "63001";
        public static final String DOWNLOAD_FILE_PARAM_ERROR = "63002";
        public static final String DOWNLOAD_FILE_EXCEPTION = "63003";
        public static final String DOWNLOAD_FILE_NOTSTART_DISABLE_DOWNLOAD = "63004";
        public static final String DOWNLOAD_FILE_NODOWNING_DISABLE_PAUSE = "63005";
        public static final String DOWNLOAD_FILE_NOPAUSE_DISABLE_RESUME = "63006";
        public static final String DOWNLOAD_FILE_NOEXIST = "63007";
    }

    public static class UploadFileErrorCode {
        public static final String UPLOAD_FILE_MAST_PARAM_EMPTY = "66001";
        public static final String UPLOAD_FILE_PARAM_ERROR = "66002";
        public static final String UPLOAD_FILE_EXCEPTION = "66003";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }

        /**
         * The code of a refused upload operation (UploadException's code).
         */
        public static String refused(int exceptionCode) {
            // Cases are not in numeric order: 1 gives 66004, 3 gives 66005, 2 gives 66006 and 8
            // gives 66008.
            switch (exceptionCode) {
                case 1:
                    return "66004";
                case 3:
                    return "66005";
                case 2:
                    return "66006";
                case 8:
                    return "66008";
                // Any other number, including 0, 4 to 7 and negatives, maps to 66007.
                default:
                    return "66007";
            }
        }
    }

    public static class GestureLock {
        public static final String GESTURE_CODE_EXCEPTION_PARAMS = "64001";
        public static final String GESTURE_CODE_EXCEPTION_OTHER = "64002";
        public static final String GESTURE_CODE_EXCEPTION_TIMES = "64003";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }

    public static class FingerCode {
        /**
         * Success here is "0", shared with the other groups, while failures use the 10xxx range.
         */
        public static final String FINGER_OK = "0";
        /**
         * 10006 is declared first but is numbered after the 10001 to 10005 codes.
         */
        public static final String FINGER_NOT_SUPPORT = "10006";
        public static final String FINGER_AUTHORIZATION_FAILD = "10001";
        public static final String FINGER_CHANGED = "10002";
        public static final String FINGER_ENTER_PWD = "10003";
        public static final String FINGER_LOCK_EXCEPTION = "10004";
        public static final String FINGER_NO_PWD = "10005";
        public static final String FINGER_OTHER = "10007";
        public static final String FINGER_TOUCHID_NOREGISTER = "10008";

        public static String getMsgByCode(String code) {
            return lookup(code);
        }
    }
}
