/*
 * Exposes file operations to a bridge caller: path conversion, file-system roots, copy and move,
 * listing, metadata, removal, digests, getting or creating entries, and a system file picker.
 * Every request enters through call, which asks for storage read permission and, once granted,
 * hands the action name and JSON parameter string to invoke. invoke dispatches on the action name,
 * ignoring case. Paths are checked and resolved through the shared FileAccessor singleton before
 * any disk access. Each outcome is reported once through the ICallback as a status code, a message
 * and a payload, where "0" means success.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.proxy.utils.CheckExcelFileTypeUtil;
import fox.core.proxy.utils.FileUtil;
import fox.core.proxy.utils.ImageUtil;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless bridge module: each call reads what it needs from the Platform and FileAccessor
 * singletons, so one instance can serve any number of calls.
 */
public class FileNative implements INative {
    /**
     * Needs no setup, because no fields are kept between calls.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Every action, even pure path conversion, is gated on the storage permission, so no action
     * runs until the user has answered the permission prompt.
     */
    @Override
    public void call(final String action, final String param, final ICallback callback) {

        // The permission result decides the whole request: granting runs the action, and declining
        // ends it with code "2" and a permission message, without ever calling invoke.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissionArray) {
                invoke(action, param, callback);
            }

            @Override
            public void onPermissionDeclined(String[] permissionArray) {
                callback.run("2", ResourseUtil.getStringById(R.string.proxy_permission_no_file), "");
            }
        };
        // Only READ_EXTERNAL_STORAGE is requested, while two rationale strings (read and write
        // storage) are supplied to the helper.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new String[]{ResourseUtil.getStringById(R.string.read_phone_storage), ResourseUtil.getStringById(R.string.write_phone_storage)},permissionCallback);
    }

    /**
     * 主要是复制和移动，仅仅是多了个参数可以操作一次性删除源文件等内容
     */
    private void copyMove(String param, boolean isMove, ICallback callback) {
        // Declared outside the try so that the parsed values stay visible after parsing, which
        // returns early on malformed JSON.
        JSONObject params;
        String srcPath;
        String endPath;
        String newName;
        try {
            params = JsonHelper.parser(param);
            // Missing keys come back as empty strings rather than null, so the emptiness check
            // further down catches them.
            srcPath = JsonHelper.getString(params, "srcPath", "");
            endPath = JsonHelper.getString(params, "destPath", "");
            newName = JsonHelper.getString(params, "newName", "");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
            return;
        }

        //检查文件来源和目标目录
        if (!FileAccessor.getInstance().checkFilePath(srcPath) || !FileAccessor.getInstance().checkFilePath(endPath)) {
            callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
            return;
        }

        // The destination is resolved before the emptiness test but only assigned to endPath
        // afterwards, so endPath keeps its raw value while it is tested.
        String absEndPath = FileAccessor.getInstance().convert2AbsFullPath(endPath);
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(endPath)) {
            callback.run(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS), "");
            return;
        }
        endPath = absEndPath;
        srcPath = FileAccessor.getInstance().convert2AbsFullPath(srcPath);

        File srcFile = new File(srcPath);
        File endFile = new File(endPath);

        // Both the source and the destination folder must already exist; this method never creates
        // the destination folder itself.
        if (!srcFile.exists() || !endFile.exists()) {
            callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
            return;
        }
        if (!endFile.isDirectory()) {
            callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
            return;
        }

        // A trailing separator on endPath lets the ancestry test below compare whole path segments
        // and lets file names be appended directly.
        if (!endPath.endsWith(File.separator)) {
            endPath += File.separator;
        }
        //目录不能移动到自身或其子目录
        if (endPath.startsWith(srcPath.endsWith(File.separator) ? srcPath : srcPath + File.separator)) {
            callback.run(GlobalCode.File.IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS), "");
            return;
        }

        //统一处理去除文件最后的/
        if (srcPath.endsWith(File.separator)) {
            srcPath = srcPath.substring(0, srcPath.length() - 1);
        }

        String newPath;

        // Without a new name, the entry keeps its own last segment. Example: src "/x/data.csv" and
        // dest "/y/" give "/y/data.csv".
        if (TextUtils.isEmpty(newName)) {//不重命名

            newPath = endPath + srcPath.substring(srcPath.lastIndexOf(File.separator) + 1);
        } else {//重命名
            // Any extension in newName is cut at its last dot. A file then takes the source's own
            // extension, for example newName "report.txt" with source "data.csv" gives
            // "report.csv". A folder takes the bare stem, so "backup.old" becomes "backup".
            if (newName.contains(".")) {
                newName = newName.substring(0, newName.lastIndexOf("."));
            }
            if (srcFile.isFile()) {
                String srcName = srcFile.getName();
                int dotIndex = srcName.lastIndexOf(".");
                newPath = endPath + newName + (dotIndex >= 0 ? srcName.substring(dotIndex) : "");
            } else {
                newPath = endPath + newName;
            }
        }
        File newFile = new File(newPath);
        // An existing target is never overwritten or merged; the request fails with the "taken up"
        // code before anything is copied.
        if (newFile.exists()) {//文件占用
            callback.run(GlobalCode.File.IO_EXCEPTION_FILE_TAKE_UP_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_TAKE_UP_PARAMS), "");
            return;
        }

        try {
            // For a directory, the target folder is created first. Each direct child is then
            // handed to copyDir or copyFile, depending on whether that child is a folder.
            if (srcFile.isDirectory()) {

                newFile.mkdirs();
                String[] filePath = srcFile.list();

                for (int i = 0; i < filePath.length; i++) {
                    if ((new File(srcPath + File.separator + filePath[i])).isDirectory()) {
                        FileAccessor.getInstance().copyDir(srcPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);
                    } else {
                        FileAccessor.getInstance().copyFile(srcPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);
                    }
                }

            } else {
                FileAccessor.getInstance().copyFile(srcPath, newPath);
            }

            //移动
            if (isMove && !FileAccessor.getInstance().deleteFile(srcFile)) {
                callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
                return;
            }

            // The success payload describes the new entry: its absolute path, the relative form
            // obtained through convert2RelPath, and whether it is a folder.
            JSONObject json = new JSONObject();
            json.put("isDirectory", newFile.isDirectory());
            json.put("name", newFile.getName());
            json.put("remoteURL", FileAccessor.getInstance().convert2RelPath(newPath));
            json.put("fullPath", newPath);
            callback.run("0", "", json);
        } catch (Exception e) {
            callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
            LogHelper.err(ContactsNative.class, e.getMessage());
        }
    }

    /**
     * Dispatches one already-permitted request. The param string is either a bare path or a JSON
     * object, depending on the action. Exceptions not handled inside a branch fall through to the
     * final catch and become the operate-failure code.
     */
    public void invoke(String action, String param, ICallback callback) {
        String result;
        Context context = Platform.getInstance().getContext();
        // An empty param is rejected for every action, including pickFile, which does not read
        // param at all.
        if (TextUtils.isEmpty(param)) {
            callback.run(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS), "");
            return;
        }
        try {
            // Absolute path to relative URL; an empty conversion result means the path lies
            // outside any supported root.
            if ("convertAbsoluteFileSystem".equalsIgnoreCase(action)) {
                result = FileAccessor.getInstance().convert2RelPath(param);
                if (TextUtils.isEmpty(result)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM), "");
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("path", result);
                callback.run("0", context.getResources().getString(R.string.convert_success), json);
            } else if ("convertLocalFileSystemURL".equalsIgnoreCase(action)) {
                // The reverse conversion runs only after checkRelPath has accepted the input.
                if (!FileAccessor.getInstance().checkRelPath(param)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM), "");
                    return;
                }
                result = FileAccessor.getInstance().convert2AbsFullPath(param);
                JSONObject json = new JSONObject();
                json.put("path", result);
                callback.run("0", context.getResources().getString(R.string.convert_success), json);
            } else if ("requestFileSystem".equalsIgnoreCase(action)) {
                JSONObject json;
                int type;
                try {
                    JSONObject params = JsonHelper.parser(param);
                    // The -1 default for a missing "type" falls to the switch's default branch,
                    // which gives the same error as an unknown type.
                    type = JsonHelper.getInt(params, "type", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }

                // Maps the numeric type to one root: 1 www, 2 doc, 3 documents, 4 downloads. Each
                // root is described by a name, a short id, its absolute path and its relative
                // prefix.
                switch (type) {
                    case 1:
                        json = FileUtil.getJsFileSystem("PRIVATE_WWW", type, "www",
                                FileAccessor.getInstance().getsWwwFullPath(), "_www/");
                        break;
                    case 2:
                        json = FileUtil.getJsFileSystem("PRIVATE_DOC", type, "doc",
                                FileAccessor.getInstance().getsDocFullPath(), "_doc/");
                        break;
                    case 3:
                        json = FileUtil.getJsFileSystem("PUBLIC_DOCUMENTS", type, "documents",
                                FileAccessor.getInstance().getsDocumentFullPath(), "_documents/");
                        break;
                    case 4:
                        json = FileUtil.getJsFileSystem("PUBLIC_DOWNLOADS", type, "downloads",
                                FileAccessor.getInstance().getsDownloadFullPath(), "_downloads/");
                        break;
                    default:
                        json = new JSONObject();
                        break;
                }

                // An empty object means either an unsupported type or a builder that produced
                // nothing; both are reported as a missing file system.
                if (json.length() == 0) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                    return;
                }

                callback.run("0", "", json);


            } else if ("resolveLocalFileSystemURL".equalsIgnoreCase(action)) {
                if (!FileAccessor.getInstance().checkFilePath(param)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM), "");
                    return;
                }
                try {
                    result = FileAccessor.getInstance().convert2AbsFullPath(param);
                    File file = new File(result);
                    if (!file.exists()) {
                        callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                        return;
                    }
                    // The owning file system's name and type are looked up from the absolute path
                    // and merged with the entry's own fields into one combined
                    // entry-plus-file-system payload.
                    JSONObject fileSystem = FileUtil.getFileSystem(result);
                    JSONObject json = new JSONObject();
                    json.put("name", file.getName());
                    json.put("remoteURL", FileAccessor.getInstance().convert2RelPath(result));
                    json.put("fullPath", result);
                    callback.run("0", "",
                            FileUtil.getJsFileEntryAndFS(file.getName(), result, file.isDirectory(), FileAccessor.getInstance().convert2RelPath(result),
                                    fileSystem.optString("fsName"), fileSystem.optInt("type"), json));
                } catch (JSONException e) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
                    return;
                }
            } else if ("moveTo".equalsIgnoreCase(action)) {

                copyMove(param, true, callback);

            } else if ("copyTo".equalsIgnoreCase(action)) {

                copyMove(param, false, callback);

            } else if ("getFileListMetadata".equalsIgnoreCase(action)) {
                //获取一个目录下所有文件的信息
                //注意:使用getDirectory方法可以查询到所有的文件夹,
                // 但是查询不到路径里的文件只能通过这个方法来获取。

                String filePath;
                // The recursive flag is true only when the JSON integer equals exactly 1; any
                // other number, or a missing key, means false.
                boolean recursive;

                try {
                    JSONObject params = JsonHelper.parser(param);
                    filePath = JsonHelper.getString(params, "filePath", null);
                    recursive = JsonHelper.getInt(params, "recursive", 0) == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }

                if (!FileAccessor.getInstance().checkFilePath(filePath)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }
                filePath = FileAccessor.getInstance().convert2AbsFullPath(filePath);
                File file = new File(filePath);
                if (!file.exists()) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                    return;
                }

                // The returned list is copied into a plain array before the accessor's shared
                // arrayList is cleared. The array therefore keeps the entries for getFileListInfo,
                // and the next listing starts from an empty shared list.
                ArrayList<File> fileArray = FileAccessor.getInstance().getAllFiles(filePath, recursive);
                int size = fileArray.size();
                File[] files = new File[size];
                for (int i = 0; i < size; i++) {
                    files[i] = fileArray.get(i);
                }
                FileAccessor.getInstance().arrayList.clear();
                result = FileUtil.getFileListInfo(files);
                callback.run("0", "", result);

            } else if ("getMetadata".equalsIgnoreCase(action)) {

                // Same parameter and resolution steps as the listing above, but the target may be
                // a file or a folder, and FileUtil.getMetadata builds the whole response.
                String srcTarget;
                boolean recursive;

                try {
                    JSONObject params = JsonHelper.parser(param);
                    srcTarget = JsonHelper.getString(params, "srcTarget", null);
                    recursive = JsonHelper.getInt(params, "recursive", 0) == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }

                if (!FileAccessor.getInstance().checkFilePath(srcTarget)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }
                srcTarget = FileAccessor.getInstance().convert2AbsFullPath(srcTarget);
                File file = new File(srcTarget);
                if (!file.exists()) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                    return;
                }

                callback.run("0", "", FileUtil.getMetadata(srcTarget, recursive));
            } else if ("remove".equalsIgnoreCase(action)) {

                FileAccessor fileAccessor = FileAccessor.getInstance();

                String srcTarget;
                boolean recursive;

                try {
                    JSONObject params = JsonHelper.parser(param);
                    srcTarget = JsonHelper.getString(params, "srcTarget", null);
                    recursive = JsonHelper.getInt(params, "recursive", 0) == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }

                if (!FileAccessor.getInstance().checkFilePath(srcTarget)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }
                srcTarget = FileAccessor.getInstance().convert2AbsFullPath(srcTarget);
                File file = new File(srcTarget);
                if (!file.exists()) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                    return;
                }

                // listFiles gives null for a plain file and an empty array for an empty folder;
                // both may be deleted. Only a folder with children needs recursive set to 1.
                File[] files = file.listFiles();
                //文件非空而且不可递归就返回
                if (files != null && files.length != 0 && !recursive) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_REMOVE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_REMOVE_FAILURE_PARAMS), "");
                    return;
                }
                // Deletion goes through the accessor's delete, which receives the resolved
                // absolute path.
                boolean isSuccess = fileAccessor.delete(srcTarget);
                if (isSuccess) {
                    callback.run("0", context.getResources().getString(R.string.delete_success), "");
                } else {
                    callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
                }

            } else if ("getFileDigestInfo".equalsIgnoreCase(action)) {

                // The digest object is built locally and sent as a JSON string via toString,
                // unlike the other branches, which pass a JSONObject.
                String filePath, digestAlgorithm;
                JSONObject digest = new JSONObject();
                try {
                    JSONObject params = JsonHelper.parser(param);
                    filePath = JsonHelper.getString(params, "filePath", null);
                    digestAlgorithm = JsonHelper.getString(params, "digestAlgorithm", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }
                if (!FileAccessor.getInstance().checkFilePath(filePath)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }
                filePath = FileAccessor.getInstance().convert2AbsFullPath(filePath);
                File file = new File(filePath);

                if (!file.exists()) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                    return;
                }
                // The algorithm is checked only after the file is known to exist, so a bad path is
                // reported before a missing algorithm.
                if (TextUtils.isEmpty(digestAlgorithm)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS), "");
                    return;
                }

                // Only the exact lowercase names "md5" and "sha1" are accepted, compared with
                // case; "MD5" is rejected as a parameter failure.
                if ("md5".equals(digestAlgorithm) || "sha1".equals(digestAlgorithm)) {

                    String fileSize = FileUtil.getFileSize(filePath);
                    String fileSignature = FileUtil.getFileSignature(filePath, digestAlgorithm);

                    // The size string from FileUtil gets a literal "B" suffix, for example "2048"
                    // becomes "2048B".
                    digest.put("size", fileSize + "B");
                    digest.put("digest", fileSignature);
                }else {
                    callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                    return;
                }

                callback.run("0", "", digest.toString());
            } else if ("getDirectory".equalsIgnoreCase(action)) {
                getFileDirectory(param, false, callback);
            } else if ("getFile".equalsIgnoreCase(action)) {
                getFileDirectory(param, true, callback);
            } else if ("pickFile".equalsIgnoreCase(action)) {
                // The picker must be launched from a live activity, so the request fails at once
                // when none is recorded or it is finishing.
                final Activity activity = Platform.getInstance().getTopRecordActivity();
                if (activity == null || activity.isFinishing()) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
                    return;
                }
                // The intent is started on the UI thread, and the callback fires later from the
                // result listener, after invoke has already returned.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        ActivityResult.with(activity)
                                .setOnResultCallBack(new ResultCallBack() {
                                    @Override
                                    public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                                        if (resultCode == Activity.RESULT_CANCELED) {
                                            callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                        } else if (resultCode == Activity.RESULT_OK) {
                                            String filePath;
                                            // Below Android O, the picked URI is resolved to a
                                            // real file path through ImageUtil. From O on, the
                                            // content is copied into the app cache instead, and
                                            // that copy's path is returned.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                                filePath = ImageUtil.getImageAbsolutePath(context, data.getData());
                                            } else {
                                                //通过DocumentFile获取文件名，并把内容复制到cache目录
                                                DocumentFile documentFile = DocumentFile.fromSingleUri(context, data.getData());
                                                String fileName = null;
                                                if (documentFile != null) {
                                                    fileName = documentFile.getName();
                                                }
                                                if (fileName != null) {
                                                    // Keeping only the last path segment stops a
                                                    // provider-supplied name such as "a/../b" from
                                                    // placing the copy outside the cache directory.
                                                    fileName = new File(fileName).getName();
                                                }
                                                // Empty names and the special names "." and ".." are
                                                // replaced with the current millisecond time plus a
                                                // type detected from the URI, for example
                                                // "1700000000000.xlsx".
                                                if (fileName == null || TextUtils.isEmpty(fileName)
                                                        || ".".equals(fileName) || "..".equals(fileName)) {
                                                    String fileType = CheckExcelFileTypeUtil.getFileType(data.getData());
                                                    fileName = System.currentTimeMillis() + "." + fileType;
                                                }

                                                filePath = new File(context.getCacheDir(), fileName).getAbsolutePath();
                                                File parcelFileDescriptor = new File(filePath);
                                                try {
                                                    // A stale cache file with the same name is deleted,
                                                    // so createNewFile can succeed and the copy starts
                                                    // from an empty file.
                                                    if (parcelFileDescriptor.exists()) {
                                                        parcelFileDescriptor.delete();
                                                    }
                                                    if (!parcelFileDescriptor.createNewFile()) {
                                                        callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
                                                        return;
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
                                                    return;
                                                }
                                                // The content is copied only after the target file
                                                // has been created; the path returned to the caller
                                                // points at this cache copy.
                                                FileUtil.copyUri(data.getData(), parcelFileDescriptor);
                                            }
                                            // A failure to put the path is only printed, and
                                            // success is still reported, possibly with an empty
                                            // object.
                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("path", filePath);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            callback.run("0", StringResUtil.getResString(R.string.status_success), object);
                                        }
                                    }

                                    @Override
                                    public void onError(String tag, String message) {
                                        callback.run("2", message, "");
                                    }
                                })
                                .startActivityForResult(intent, GlobalCode.File.IO_FILE_PICK_REQUEST_CODE);


                    }
                });


            } else {
                // Unrecognised actions get code "2", the same code used for a declined permission.
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
        }
    }

    /**
     * Serves both getFile and getDirectory. It resolves "path" against the base "fullPath" and
     * checks the entry against the "flag" options create and exclusive. It can create the entry if
     * needed and answers with the entry's name, relative URL and absolute path.
     */
    public void getFileDirectory(String param, boolean isFile, ICallback callback) {
        String fullPath;
        String filePath;
        boolean isCreate;
        boolean exclusive;
        try {
            JSONObject params = JsonHelper.parser(param);
            fullPath = JsonHelper.getString(params, "fullPath", null);
            filePath = JsonHelper.getString(params, "path", null);
            // create and exclusive sit inside a nested "flag" object, and each defaults to false
            // when absent.
            JSONObject flagParams = JsonHelper.getJSONObject(params, "flag");
            isCreate = JsonHelper.getBoolean(flagParams, "create", false);
            exclusive = JsonHelper.getBoolean(flagParams, "exclusive", false);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
            return;
        }
        try {
            // Both the base and the relative path are required; either one empty ends the call
            // with the empty-parameter code.
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fullPath)) {
                callback.run(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS), "");
                return;
            }

            if (!FileAccessor.getInstance().checkFilePath(fullPath)) {
                callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                return;
            }
            // Any segment equal to ".." is refused before resolution, so "a/../b" fails. A name
            // such as "..x" passes, because only whole segments are compared.
            if (Arrays.asList(filePath.split("/")).contains("..")) {
                callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE), "");
                return;
            }
            // The base gets a trailing "/" so that a relative name can follow it directly.
            if (!fullPath.endsWith("/")) {
                fullPath += "/";
            }

            // A path that already starts with one of the four absolute roots is used as is.
            // Anything else loses a leading "/" and is resolved under the base, so "/x.txt" and
            // "x.txt" resolve the same way.
            if (!filePath.startsWith(FileAccessor.getInstance().getsDocumentFullPath()) &&
                    !filePath.startsWith(FileAccessor.getInstance().getsDocFullPath()) &&
                    !filePath.startsWith(FileAccessor.getInstance().getsDownloadFullPath()) &&
                    !filePath.startsWith(FileAccessor.getInstance().getsWwwFullPath())) {

                if (filePath.startsWith("/")) {
                    filePath = filePath.substring(1);
                }
                filePath = FileAccessor.getInstance().convert2AbsFullPath(fullPath, filePath);
            }

            //目录路径以/结尾，返回结果中仍使用原路径
            String targetPath = filePath;
            if (!isFile && !filePath.endsWith("/")) {
                targetPath = filePath + "/";
            }
            File file = new File(targetPath);
            boolean isExists = file.exists();
            // A missing entry is an error unless create is set; files and folders currently return
            // the same code.
            if (!isExists) {
                if (!isCreate) {
                    if (isFile) {
                        callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                        return;
                    }
                    callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS), "");
                    return;
                }
                // -1 is always treated as failure, while -2 counts as failure only when exclusive
                // is set; any other result goes on to the success payload.
                byte result = FileUtil.createNewFile(targetPath);
                if (result == -1 || (result == -2 && exclusive)) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
                    return;
                }

            } else {
                // An existing entry fails only when both create and exclusive are set, with
                // separate codes for files and folders. Otherwise the existing entry is returned
                // unchanged.
                if (isCreate && exclusive) {
                    if (isFile) {
                        callback.run(GlobalCode.File.IO_EXCEPTION_CREATE_FILE_FAILURE, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_CREATE_FILE_FAILURE), "");
                        return;
                    }
                    callback.run(GlobalCode.File.IO_EXCEPTION_CREATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_CREATE_FAILURE_PARAMS), "");
                    return;
                }
            }

            JSONObject json = new JSONObject();
            // File.getName ignores the trailing "/", so a folder's name comes out without it.
            json.put("name", file.getName());
            json.put("remoteURL", FileAccessor.getInstance().convert2RelPath(filePath));
            json.put("fullPath", filePath);
            callback.run("0", "", json);
        } catch (Exception e) {
            callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS), "");
        }
    }
}
