package fox.core.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.R;
import fox.core.file.scope.Scope;
import fox.core.util.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileAccessor {

    /**
     * Holder idiom: INSTANCE is built the first time getInstance reads it, here from the static
     * block below, and JVM class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final FileAccessor INSTANCE = new FileAccessor();
    }

    /**
     * Set once by the static block and init and returned by the instance getters; every full path
     * ends with a slash, which convert2RelPath relies on.
     */
    private static char sSeparatorChar;
    private static String sRootPath;
    private static String sDocFullPath;
    private static String sWwwFullPath;
    private static String sDownloadFullPath;
    private static String sAppletDownloadPath;
    private static String sDocumentFullPath;
    private static String sAppletFullPath;

    private static final String ROOT_DIR = "webapp/";
    private static final String WWW_DIR = "www/";
    private static final String DOC_DIR = "doc/";
    private static final String DOWNLOADS_DIR = "downloads/";
    private static final String DOCUMENTS_DIR = "documents/";
    private static final String APPLET_DIR = "applet/";
    private static final String WORKSPACE = "workspace/";

    /**
     * Alias prefixes that convert2AbsFullPath expands into the full paths above and
     * convert2RelPath produces from them.
     */
    private static final String REL_DOC_DIR = "_doc";
    private static final String REL_WWW_DIR = "_www";
    private static final String REL_DOWNLOADS_DIR = "_downloads";
    private static final String REL_DOCUMENTS_DIR = "_documents";
    /**
     * Accumulator for getAllFiles; getAllFiles never clears it, so repeated calls on the shared
     * instance append to the same list.
     */
    public ArrayList<File> arrayList = new ArrayList<File>();

    static {
        // Runs on first use of the class; it calls getInstance and so needs Platform to supply a
        // context at that moment, because both root choices read a directory from it.
        sSeparatorChar = File.separatorChar;
        if (isSDCardExists()) {
            sRootPath = getInstance().getFileExternal() + sSeparatorChar;
        } else {
            sRootPath = getInstance().getFilesDir() + sSeparatorChar;
        }
        // init must follow the root choice because every derived path is built by concatenating
        // onto sRootPath.
        init();
    }

    public static FileAccessor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FileAccessor() {

    }

    /**
     * Builds each full path, e.g. with root R: R/webapp/downloads/, R/workspace/www/, R/applet/
     * and R/applet/downloads/, then creates any directory that is missing; mkdirs results are not
     * checked.
     */
    private static void init() {
        sDownloadFullPath = sRootPath + ROOT_DIR + DOWNLOADS_DIR;
        sDocumentFullPath = sRootPath + ROOT_DIR + DOCUMENTS_DIR;
        sDocFullPath = sRootPath + ROOT_DIR + DOC_DIR;
        sWwwFullPath = sRootPath + WORKSPACE + WWW_DIR;
        sAppletFullPath = sRootPath + APPLET_DIR;
        sAppletDownloadPath = sAppletFullPath + DOWNLOADS_DIR;

        File tmpFile = new File(sWwwFullPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        tmpFile = new File(sDocFullPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        tmpFile = new File(sDocumentFullPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        tmpFile = new File(sDownloadFullPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        tmpFile = new File(sAppletFullPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        tmpFile = new File(sAppletDownloadPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
    }

    /**
     * Prefers the application context and falls back to the base context when Platform has none
     * yet.
     */
    private Context getContext() {
        Context context = Platform.getInstance().getApplicationContext();
        if (context == null) {
            context = Platform.getInstance().getApplicationBaseContext();
        }
        return context;
    }

    public String getFilesDir() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    public String getCacheDir() {
        return getContext().getCacheDir().getAbsolutePath();
    }

    public String getFileExternal() {
        return getContext().getExternalFilesDir("").getAbsolutePath();
    }

    /**
     * Falls back to the internal cache when getExternalCacheDir returns null; any exception is
     * logged and yields an empty string.
     */
    public String getCacheExternal() {
        String path = "";
        try {
            File f = getContext().getExternalCacheDir();
            if (null == f) {
                f = getContext().getCacheDir();
            }
            path = f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            String excpMsg = e.getMessage();
            LogHelper.info(FileAccessor.class, " exception " + excpMsg);
        }

        return path;
    }

    /**
     * Reads the app_default_origin string resource and maps its scope to a storage directory; an
     * unmatched value falls back to internal files, the same as local scope.
     */
    public String getDefaultRoot() {
        Context ctx = getContext();
        String defaultRoot = ctx.getResources().getString(
                R.string.app_default_origin);
        if (Scope.LocalScope.match(defaultRoot)) {
            return getFilesDir();
        } else if (Scope.LocalCacheScope.match(defaultRoot)) {
            return getCacheDir();
        } else if (Scope.LocalExtScope.match(defaultRoot)) {
            return getFileExternal();
        } else if (Scope.LocalExtCacheScope.match(defaultRoot)) {
            return getCacheExternal();
        } else {
            return getFilesDir();
        }
    }

    public String formatPath(String path) {
        // Normalizes separators to '/' and trims every leading and trailing slash, so "\\a\\b\\"
        // becomes "a/b" and "///" becomes an empty string.
        String formatedPath = path.replace('\\', '/');

        while (formatedPath.length() > 0 && formatedPath.startsWith("/")) {
            formatedPath = formatedPath.substring(1);
        }

        while (formatedPath.length() > 0 && formatedPath.endsWith("/")) {
            formatedPath = formatedPath.substring(0, formatedPath.length() - 1);
        }
        return formatedPath;
    }

    /**
     * 根据Scheme返回的路径，组合出文件系统认识的文件路径
     *
     * @param path
     *            本地sdcard文件的路径
     */
    public String constructAbsolutePath(String path) {
        // The four scope branches strip the scope protocol, normalize the rest and join it onto
        // the matching directory of this context; scopes are tried in this order and the first
        // match wins.
        Context ctx = Platform.getInstance().getContext();
        if (Scope.LocalScope.match(path)) {
            String dstPath = path.substring(Scope.LocalScope.getProtocol()
                    .length());
            String formatedPath = formatPath(dstPath);
            return ctx.getFilesDir().getAbsolutePath() + "/" + formatedPath;
        } else if (Scope.LocalCacheScope.match(path)) {
            String dstPath = path.substring(Scope.LocalCacheScope.getProtocol()
                    .length());
            String formatedPath = formatPath(dstPath);
            return ctx.getCacheDir().getAbsolutePath() + "/" + formatedPath;
        } else if (Scope.LocalExtScope.match(path)) {
            String dstPath = path.substring(Scope.LocalExtScope.getProtocol()
                    .length());
            String formatedPath = formatPath(dstPath);
            return ctx.getExternalFilesDir("").getAbsolutePath() + "/"
                    + formatedPath;
        } else if (Scope.LocalExtCacheScope.match(path)) {
            String dstPath = path.substring(Scope.LocalExtCacheScope
                    .getProtocol().length());
            String formatedPath = formatPath(dstPath);
            return ctx.getExternalCacheDir().getAbsolutePath() + "/"
                    + formatedPath;

        } else if (path.startsWith("file:///")) {
            String formatedPath = formatPath(path.substring("file:///".length()));
            return "/" + formatedPath;
        }

        // A leading-slash path is kept only if its first segment is an existing directory:
        // "/sdcard/a.txt" passes through when /sdcard is a directory, while "/foo/a.txt" with no
        // /foo becomes defaultRoot + "/foo/a.txt".
        int firstSeparator = path.indexOf("/");
        if (firstSeparator == 0) {
            int secondSeparator = path.indexOf("/", firstSeparator + 1);
            // a path with a single leading slash has no deeper root segment
            String rootDirName = secondSeparator == -1 ? path
                    : path.substring(0, secondSeparator);
            File rootDir = new File(rootDirName);
            if (rootDir.isDirectory()) {
                return path;
            } else {
                String formatedPath = formatPath(path.substring(1));
                return getDefaultRoot() + "/" + formatedPath;
            }
        }

        // Any other path, such as "a/b.txt", is taken as relative to the default root.
        String formatedPath = formatPath(path);
        return getDefaultRoot() + "/" + formatedPath;
    }

    /**
     * Returns false when a regular file occupies the path; otherwise the File.mkdirs result, which
     * is also false when the directory already exists.
     */
    public boolean mkdirs(String path) {
        File dirFile = getFile(path);

        if (dirFile.isFile()) {
            return false;
        }
        return dirFile.mkdirs();
    }

    /**
     * Parent directories are created first because File.createNewFile throws when the parent is
     * missing; an existing file is returned untouched.
     */
    public File createNewFile(String path) throws IOException {
        File file = getFile(path);

        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public boolean isDirectory(String path) {
        File file = getFile(path);
        return file.isDirectory();
    }

    public File getFile(String path) {
        return new File(constructAbsolutePath(path));
    }

    /**
     * Open a buffered output stream to the given file, creating its parent
     * directory or deleting the existing file first.
     *
     * @return the output stream to write to
     */
    public OutputStream openRawOutputStream(File file) throws IOException {
        // A missing parent is created; if the parent exists, the target is deleted first through
        // deleteFile, which also removes a directory at that path recursively. FileOutputStream
        // then creates the file.
        File parentFilePath = file.getParentFile();
        if (!parentFilePath.isDirectory()) {
            parentFilePath.mkdirs();
        } else {
            deleteFile(file);
        }
        return new BufferedOutputStream(new FileOutputStream(file));
    }

    /**
     * Writes the whole array, then closes in finally; a close failure is logged rather than
     * thrown, while open and write failures propagate.
     */
    public void setRawContentAsBytes(File file, byte[] data)
            throws IOException {
        OutputStream ostream = null;
        try {
            ostream = openRawOutputStream(file);
            ostream.write(data);
            ostream.flush();
        } finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (Exception err) {
                    LogHelper.err(FileAccessor.class, err.getMessage());
                }
            }
        }
    }

    public boolean delete(String filePath) {
        String path = removeFilePrefix(filePath);
        File deleteFile = getFile(path);
        if (!deleteFile.exists()) {
            return false;
        }
        return deleteFile(deleteFile);
    }

    /**
     * Deletes depth-first, since a non-empty directory can't be removed. Returns false for a path
     * that is neither file nor directory; child results are ignored and only the final delete
     * decides the result.
     */
    public boolean deleteFile(File file) {
        boolean status = false;
        if (file.isFile()) {
            status = deleteFileSafely(file);
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File childFile : files) {
                deleteFile(childFile);
            }
            status = deleteFileSafely(file);
        }
        return status;
    }

    /**
     * Renames to the absolute path plus the current millis, e.g. /d/a.txt to /d/a.txt123, then
     * deletes the renamed path; if the rename fails, that path doesn't exist and the method
     * returns false.
     */
    public boolean deleteFileSafely(File file) {
        if (file != null) {
            String tmpPath = file.getAbsolutePath() + System.currentTimeMillis();
            // rename to a unique name before deleting
            File to = new File(tmpPath);
            file.renameTo(to);
            return to.delete();

        }
        return false;
    }

    /**
     * With isDeep each subdirectory is added and recursed into; without it subdirectories are
     * skipped. A missing or unlistable root adds nothing. The returned list is the shared
     * arrayList, so entries from earlier calls remain.
     */
    public ArrayList<File> getAllFiles(String root, boolean isDeep) {
        File dir = new File(root);
        if (dir.exists()) {
            File[] files = dir.listFiles();

            if (files != null) {

                for (File f : files) {
                    if (f.isDirectory()) {
                        if (isDeep) {
                            arrayList.add(f);
                            getAllFiles(f.getAbsolutePath(), true);
                        } else {
                            continue;
                        }
                    } else {
                        arrayList.add(f);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Lists and recurses over raw oldPath strings, but files are copied through copyFile, which
     * resolves both paths with constructAbsolutePath; an absolute path whose first segment is an
     * existing directory passes through unchanged. Each nested target level is created by its own
     * recursive call.
     */
    public void copyDir(String oldPath, String newPath) throws IOException {
        File file = new File(oldPath);
        String[] filePath = file.list();

        if (!(new File(newPath)).exists()) {
            (new File(newPath)).mkdir();
        }
        for (int i = 0; i < filePath.length; i++) {
            if ((new File(oldPath + File.separator + filePath[i])).isDirectory()) {
                copyDir(oldPath + File.separator + filePath[i], newPath
                        + File.separator + filePath[i]);
            }

            if ((new File(oldPath + File.separator + filePath[i])).isFile()) {
                copyFile(oldPath + File.separator + filePath[i], newPath
                        + File.separator + filePath[i]);
            }
        }
    }

    public void copyFile(String source, String dest) throws IOException {
        File src = getFile(source);
        File dst = getFile(dest);
        copy(src, dst);
    }

    public void copy(File src, File dst) throws IOException {
        copy(src, dst, -1, -1);
    }

    public void copy(File src, File dst, long startPos, long endPos)
            throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Prefers a MediaStore content URI for the source so the read goes through the
            // ContentResolver; when none matches, a plain file URI is used.
            Uri uri = getImageUri(getContext(), src.getPath());
            if (uri == null) {
                uri = Uri.fromFile(src);
            }
            String srcFileUri = String.valueOf(uri);
            LogHelper.info(FileAccessor.class, "  srcFileUri "+srcFileUri);
            in = getContext().getContentResolver().openInputStream(uri);
            out = new FileOutputStream(dst);
            // Streams in 1 KB chunks until read returns -1; the finally block closes both streams
            // again, logging rather than throwing on close failures.
            byte[] buf = new byte[1024];
            int len;
            while (-1 != (len = in.read(buf))) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception err) {
                    LogHelper.err(FileAccessor.class, err.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception err) {
                    LogHelper.err(FileAccessor.class, err.getMessage());
                }
            }
        }
    }

    /**
     * Queries the external MediaStore Files table by display name, then walks rows until one's
     * DATA column equals the full path, returning the external content URI with that row's _ID
     * appended; null when the cursor is null, empty or has no exact match. The cursor is closed in
     * finally, including on the early return.
     */
    public static Uri getImageUri(Context context, String path) {
        String filename = getFileName(path);
        ContentResolver contentResolver = context.getContentResolver();
        Uri externalUri = MediaStore.Files.getContentUri("external");
        Cursor c = contentResolver.query(externalUri, null,
                MediaStore.Files.FileColumns.DISPLAY_NAME + "=?",
                new String[] { filename }, null);
        try {
        if (c != null && c.moveToFirst()) {
            do {
                String id = c.getString(c
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String filePath = c.getString(c
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                Uri uri = Uri.withAppendedPath(externalUri, id);
                if (TextUtils.equals(filePath, path)) {
                    return uri;
                }
            } while (c.moveToNext());
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only mounts and other states select internal storage.
     */
    static boolean isSDCardExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public String getsDocFullPath() {
        return sDocFullPath;
    }

    public String getsWwwFullPath() {
        return sWwwFullPath;
    }

    public String getsDownloadFullPath() {
        return sDownloadFullPath;
    }

    public String getsDocumentFullPath() {
        return sDocumentFullPath;
    }

    public String getAppletFullPath() {
        return sAppletFullPath;
    }

    public String getRelWwwDir() {
        return REL_WWW_DIR;
    }

    /**
     * Checks www, doc, documents, downloads in that order and keeps the base's trailing slash:
     * with sWwwFullPath R/workspace/www/, R/workspace/www/a/b.html becomes "_www/a/b.html". The
     * doc and documents bases differ before their trailing slash, so neither captures the other.
     * Returns null when no base matches.
     */
    public String convert2RelPath(String absPath) {
        int strLength = 0;
        strLength = sWwwFullPath.length();
        int strDocLength = sDocFullPath.length();
        int strDocumentLength = sDocumentFullPath.length();
        int strDownloadLength = sDownloadFullPath.length();
        String relPath = null;
        if (absPath.startsWith(sWwwFullPath)) {
            relPath = REL_WWW_DIR + absPath.substring(strLength - 1);
        } else if (absPath.startsWith(sDocFullPath)) {
            relPath = REL_DOC_DIR + absPath.substring(strDocLength - 1);
        } else if (absPath.startsWith(sDocumentFullPath)) {
            relPath = REL_DOCUMENTS_DIR
                    + absPath.substring(strDocumentLength - 1);
        } else if (absPath.startsWith(sDownloadFullPath)) {
            relPath = REL_DOWNLOADS_DIR
                    + absPath.substring(strDownloadLength - 1);
        }

        return relPath;
    }

    /**
     * Empty input, as isEmpty defines it, is returned unchanged. Each alias is tried with and then
     * without a following slash, so "_doc/a.txt" and "_doca.txt" both give sDocFullPath + "a.txt".
     */
    public String convert2AbsFullPath(String srcPath, String subPath) {
        if (isEmpty(subPath)) {
            return subPath;
        }
        String path = subPath;
        // "_documents" must be tested before "_doc" because it starts with "_doc"; reversed,
        // "_documents/x" would become sDocFullPath + "uments/x".
        if (subPath.startsWith(REL_DOCUMENTS_DIR + "/")) {
            path = sDocumentFullPath
                    + subPath.substring((REL_DOCUMENTS_DIR + "/").length());
        } else if (subPath.startsWith(REL_DOCUMENTS_DIR)) {
            path = sDocumentFullPath
                    + subPath.substring(REL_DOCUMENTS_DIR.length());
        } else if (subPath.startsWith(REL_DOC_DIR + "/")) {
            path = sDocFullPath + subPath.substring((REL_DOC_DIR + "/").length());
        } else if (subPath.startsWith(REL_DOC_DIR)) {
            path = sDocFullPath + subPath.substring(REL_DOC_DIR.length());
        } else if (subPath.startsWith(REL_DOWNLOADS_DIR + "/")) {
            path = sDownloadFullPath
                    + subPath.substring((REL_DOWNLOADS_DIR + "/").length());
        } else if (subPath.startsWith(REL_DOWNLOADS_DIR)) {
            path = sDownloadFullPath
                    + subPath.substring(REL_DOWNLOADS_DIR.length());
        } else if (subPath.startsWith(REL_WWW_DIR + "/")) {
            path = sWwwFullPath + subPath.substring((REL_WWW_DIR + "/").length());
        } else if (subPath.startsWith(REL_WWW_DIR)) {
            path = sWwwFullPath + subPath.substring(REL_WWW_DIR.length());
        } else {
            // Paths already under one of the four full paths are returned as is.
            if (subPath.startsWith(sDocumentFullPath)
                    || subPath.startsWith(sDocFullPath)
                    || subPath.startsWith(sDownloadFullPath)
                    || subPath.startsWith(sWwwFullPath)) {
                return subPath;
            } else {
                String httpHead = "";
                // Otherwise the path is resolved against srcPath as a directory: srcPath "/x/www"
                // with "../a.png" gives httpHead "/x/www/", and standardizedURL drops one parent
                // level per "../", giving "/x/a.png". Without srcPath the slash-stripped subPath
                // is returned.
                if (subPath.startsWith("/")) {
                    subPath = subPath.substring(1);
                }
                if (srcPath != null) {
                    if (!srcPath.endsWith("/")) {
                        httpHead = srcPath + "/";
                    } else {
                        httpHead = srcPath;
                    }
                    path = FileUtil.standardizedURL(httpHead, subPath);
                } else {
                    path = subPath;
                }
            }
        }

        return path;
    }

    public String convert2AbsFullPath(String subPath) {
        return convert2AbsFullPath(null, subPath);
    }

    public String removeFilePrefix(String path) {
        String fixedPath = path;
        if (path.startsWith("file://")) {
            fixedPath = path.substring("file://".length());
        }
        return fixedPath;
    }

    /**
     * Accepts both the alias prefixes and the four full paths; checkRelPath below accepts only the
     * aliases.
     */
    public boolean checkFilePath(String path) {
        if (path.startsWith(REL_WWW_DIR) || path.startsWith(REL_DOC_DIR)
                || path.startsWith(REL_DOCUMENTS_DIR)
                || path.startsWith(REL_DOWNLOADS_DIR)
                || path.startsWith(getsDocumentFullPath())
                || path.startsWith(getsWwwFullPath())
                || path.startsWith(getsDownloadFullPath())
                || path.startsWith(getsDocFullPath())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkRelPath(String path) {
        if (path.startsWith(REL_WWW_DIR) || path.startsWith(REL_DOC_DIR)
                || path.startsWith(REL_DOCUMENTS_DIR)
                || path.startsWith(REL_DOWNLOADS_DIR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats null, the empty string and any four-character text equal to "null" ignoring case,
     * such as "NULL", as empty.
     */
    public boolean isEmpty(Object obj) {
        return obj == null || "".equals(obj)
                || (obj.toString().length() == 4 && "null".equals(obj
                .toString().toLowerCase()));
    }

    /**
     * True for any non-empty string beginning with "http", which already covers "https" URLs.
     */
    public boolean isNetworkFile(String src) {
        boolean isNetwork = false;
        if (!TextUtils.isEmpty(src)
                && (src.startsWith("http") || src.startsWith("https"))) {
            isNetwork = true;
        }
        return isNetwork;
    }

    /**
     * Returns the text after the last '/', so "a/b/c.png" gives "c.png" and "a/" gives ""; a path
     * without '/' gives null.
     */
    public static String getFileName(String path) {
        int endIndex = path.lastIndexOf("/");
        String filename = null;
        if (endIndex != -1) {
            filename = path.substring(endIndex + 1);
        }
        return filename;
    }

}
