/*
 * Static helpers that copy a content URI to a local file, describe files and their file-system
 * roots as JSON objects, total sizes and counts under a path, compute file digests, and create
 * files or directories. A path is classified by matching it against four root paths from
 * FileAccessor in a fixed order. getFileSystem and getRemote use the same order, so a path's type,
 * root name and remote prefix all come from the same root. Many methods catch their exceptions,
 * print them and return a partly filled object, an empty string, null or a negative code instead
 * of throwing.
 */
package fox.core.proxy.utils;

import android.content.ContentResolver;
import android.net.Uri;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

    /**
     * Streams the content behind uri into dst in 4096-byte chunks through the application's
     * ContentResolver. dst is created or overwritten by FileOutputStream. An IOException stops the
     * copy and is only printed, so the caller gets no signal of it.
     */
    public static void copyUri(Uri uri,File dst ){
        InputStream in= null;
        FileOutputStream out=null;
        ContentResolver resolver = Platform.getInstance().getContext().getContentResolver();
        try{
            in=resolver.openInputStream(uri);
            out=new FileOutputStream(dst);
            byte buffer[]=new byte[4096];
            // read returns -1 at end of stream, and each write covers only the c bytes actually
            // read, so a short final read writes no leftover buffer bytes.
            for(int c=0;-1!=(c=in.read(buffer));)
                out.write(buffer, 0, c);
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            try{
                // Each stream is checked on its own because either open may have failed before the
                // other was assigned.
                if(null!=in){
                    in.close();
                }
                if(null!=out){
                    out.close();
                }
            }catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static JSONObject getJsFileSystem(String filePath, int type, String name, String fullPath, String remoteUrl) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("name", name);
            JSONObject root = new JSONObject();
            root.put("name", name);
            root.put("fullPath", fullPath);
            root.put("remoteURL", remoteUrl);
            ret.put("root", root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * isFile is always the negation of isDirectory. getFileSystem builds each root entry through
     * this method with isDirectory true.
     */
    public static JSONObject getJsFileEntry(String name, String fullPath, String remoteUrl, boolean isDirectory) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("isDirectory", isDirectory);
            ret.put("isFile", !isDirectory);
            ret.put("name", name);
            ret.put("remoteURL", remoteUrl);
            ret.put("fullPath", fullPath);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static JSONObject getJsFileEntryAndFS(String name, String fullPath, boolean isDirectory, String remoteUrl, String fsName, int type, JSONObject fsRoot) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("isDirectory", isDirectory);
            ret.put("name", name);
            ret.put("remoteURL", remoteUrl);
            ret.put("fullPath", fullPath);
            ret.put("fsName", fsName);
            ret.put("type", type);
            ret.put("fsRoot", fsRoot);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Accumulator shared by getMetadata and the recursive getDirSize. Each visited entry adds to
     * exactly one of directoryCount or fileCount.
     */
    static class Metadata {
        long size;
        long lastModified;
        int directoryCount = 0;
        int fileCount = 0;

        public JSONObject toJSONObject() {
            JSONObject ret = new JSONObject();
            try {
                // size is sent as a string with a B suffix while the other fields stay numeric;
                // for example, 2048 bytes becomes "2048B".
                ret.put("size", this.size + "B");
                ret.put("modificationTime", this.lastModified);
                ret.put("directoryCount", this.directoryCount);
                ret.put("fileCount", this.fileCount);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * For a directory, only its children are tallied: neither its own length nor its own count is
     * added. A path that is not a directory counts as one file with its length. A path that does
     * not exist takes that branch too and gives size 0, fileCount 1 and, through
     * File.lastModified, a time of 0.
     */
    public static JSONObject getMetadata(String srcFullPath, boolean isFileMetadata){
        File f = new File(srcFullPath);
        Metadata metadata = new Metadata();
        metadata.lastModified = f.lastModified();
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (final File file : files) {
                    getDirSize(file, metadata, isFileMetadata);
                }
            }
        }
        else {
            metadata.size += f.length();
            metadata.fileCount++;
        }

        return metadata.toJSONObject();
    }

    /**
     * Adds into the shared metadata. When countSubDirs is false, a subdirectory is counted but not
     * entered. For example, a directory holding a.txt (10 bytes) and sub/ containing b.txt gives
     * size 10, fileCount 1 and directoryCount 1; with true, b.txt is added as well.
     */
    public static void getDirSize(File dir, Metadata metadata, boolean countSubDirs) {
        if (dir.isDirectory()) {
            if (countSubDirs) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (final File file : files) {
                        getDirSize(file, metadata, countSubDirs);
                    }
                }
            }
            metadata.directoryCount++;
        }
        else {
            metadata.size += dir.length();
            metadata.fileCount++;
        }
    }

    /**
     * Returns an empty object when fileName lies under none of the four roots. The first prefix
     * match wins, so a root that is a prefix of a later one claims that root's paths. fsRoot takes
     * the root path as fullPath but the remoteURL of fileName itself.
     */
    public static JSONObject getFileSystem(String fileName) throws JSONException {
        JSONObject ret = new JSONObject();
        if (fileName.startsWith(FileAccessor.getInstance().getsWwwFullPath())) {
            ret.put("type", 1);
            ret.put("fsName", "PRIVATE_WWW");
            ret.put("fsRoot", FileUtil.getJsFileEntry("PRIVATE_WWW", FileAccessor.getInstance().getsWwwFullPath(), getRemote(fileName), true));
        } else if (fileName.startsWith(FileAccessor.getInstance().getsDocFullPath())) {
            ret.put("type", 2);
            ret.put("fsName", "PRIVATE_DOCUMENTS");
            ret.put("fsRoot", FileUtil.getJsFileEntry("PRIVATE_DOCUMENTS", FileAccessor.getInstance().getsDocFullPath(), getRemote(fileName), true));
        } else if (fileName.startsWith(FileAccessor.getInstance().getsDocumentFullPath())){
            ret.put("type", 3);
            ret.put("fsName", "PUBLIC_DOCUMENTS");
            ret.put("fsRoot", FileUtil.getJsFileEntry("PUBLIC_DOCUMENTS", FileAccessor.getInstance().getsDocumentFullPath(), getRemote(fileName), true));
        } else if (fileName.startsWith(FileAccessor.getInstance().getsDownloadFullPath())){
            ret.put("type", 4);
            ret.put("fsName", "PUBLIC_DOWNLOADS");
            ret.put("fsRoot", FileUtil.getJsFileEntry("PUBLIC_DOWNLOADS", FileAccessor.getInstance().getsDownloadFullPath(), getRemote(fileName), true));
        }
        return ret;
    }

    /**
     * Returns "" for a null array, otherwise {"fileList":[...]} with each file's relative path,
     * its last-modified time under the createTime key, and its size with a B suffix. A file whose
     * object fails to build is left out rather than ending the list.
     */
    public static String getFileListInfo(File[] files){
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        if(files!=null){
            for(int i=0;i<files.length;i++){
                JSONObject obj =new JSONObject();
                try {
                    obj.put("filePath", FileAccessor.getInstance().convert2RelPath(files[i].getAbsolutePath()));
                    obj.put("createTime", lastModified(files[i].getAbsolutePath()));
                    obj.put("size", getFileSize(files[i].getAbsolutePath())+"B");
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                jsonObject.put("fileList",jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();

        }else{
            return "";
        }
    }

    /**
     * Swaps the matched root for its alias. For example, with a doc root of /data/app/doc/, the
     * path /data/app/doc/a/b.txt gives _doc/a/b.txt. Returns null when no root matches.
     */
    public static String getRemote(String fileName) {
        if (fileName.startsWith(FileAccessor.getInstance().getsWwwFullPath()))
            return "_www/" + fileName.substring(FileAccessor.getInstance().getsWwwFullPath().length());
        else if (fileName.startsWith(FileAccessor.getInstance().getsDocFullPath()))
            return "_doc/" + fileName.substring(FileAccessor.getInstance().getsDocFullPath().length());
        else if (fileName.startsWith(FileAccessor.getInstance().getsDocumentFullPath()))
            return "_documents/" + fileName.substring(FileAccessor.getInstance().getsDocumentFullPath().length());
        else if (fileName.startsWith(FileAccessor.getInstance().getsDownloadFullPath()))
            return "_downloads/" + fileName.substring(FileAccessor.getInstance().getsDownloadFullPath().length());
        else return null;
    }

    /**
     * 计算文件摘要
     *
     * @param algorithm 摘要算法
     * @param filePath  文件的路径
     * @return 返回摘要的字符串
     */
    public static String getFileSignature(String filePath, String algorithm) {
        String realFilePath = FileAccessor.getInstance().removeFilePrefix(filePath);
        File file = new File(realFilePath);
        MessageDigest mDigest;
        try {
            // An algorithm name unknown to MessageDigest ends the call with null before the file
            // is opened.
            mDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        }

        FileInputStream fis;
        try {
            // A missing or unreadable file also returns null. fis is assigned only on success,
            // which lets the finally block close it without a null check.
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        byte[] arr = new byte[1024 * 8];
        int h = 0;

        try {
            while ((h = fis.read(arr)) > 0) {
                mDigest.update(arr, 0, h);
            }
            byte[] md5Array = mDigest.digest();
            // Signum 1 makes BigInteger read the bytes as unsigned, so a first byte of 0x80 or
            // more yields no minus sign in the hex string.
            BigInteger bigInt = new BigInteger(1, md5Array);
            // toString(16) drops leading zero digits, and padding to twice the digest's length
            // restores them. For example, a 16-byte digest starting with byte 0x0a gives 31 digits,
            // and then "0" is prefixed.
            return String.format("%" + md5Array.length * 2 + "s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param path 传入路径或File对象
     * @return -1 其它异常, -2 文件已存在, 1 创建成功
     */
    public static byte createNewFile(Object path) {
        // Only a String ending in "/" becomes a directory, through mkdirs; a File argument is
        // always created as a plain file. Null or any other type returns -1 at once.
        if (path == null) {
            return -1;
        }

        File file;
        boolean mkdir;
        if (path instanceof String) {
            String s = (String) path;
            LogHelper.info(FileUtil.class, "createNewFile 0:" + s);
            file = new File(s);
            mkdir = s.endsWith("/");
        } else if (path instanceof File) {
            file = (File) path;
            mkdir = false;
        } else {
            return -1;
        }

        boolean isFileCreateSuccess = false;

        try {
            File parent = file.getParentFile();
            // Missing parents are created before the existence check, so they are made even when
            // -2 is returned.
            if (parent != null && !parent.exists()) {
                boolean mkdirs = parent.mkdirs();
                LogHelper.info(FileUtil.class, "createNewFile: parentPath mkdirs " + mkdirs);
            }

            // Existence is checked regardless of kind, so asking for a directory where a file of
            // that name exists also gives -2.
            if (file.exists()) {
                return -2;
            }

            if (mkdir) {
                isFileCreateSuccess = file.mkdirs();
            } else {
                isFileCreateSuccess = file.createNewFile();
            }
        } catch (IOException ioe) {
            // failure is reported through the return value
        }
        return isFileCreateSuccess ? (byte) 1 : (byte) -1;
    }

    /**
     * Returns "" for an absent file, which keeps it distinct from an empty file's "0".
     */
    public static String getFileSize(String filePath){
        filePath = FileAccessor.getInstance().removeFilePrefix(filePath);
        File file=new File(filePath);
        if(file.exists()){
            long fileS = file.length();
            return String.valueOf(fileS);
        }else{
            return "";
        }
    }

    public static long lastModified(String filePath){
        // Unlike getFileSize, this resolves the path through FileAccessor.getFile.
        // File.lastModified returns 0 for a file that does not exist.
        File file = FileAccessor.getInstance().getFile(filePath);
        return file.lastModified();
    }

}
