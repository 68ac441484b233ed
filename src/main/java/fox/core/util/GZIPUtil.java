/*
 * Inflates GZIP data held in memory, writes a file or folder tree into a new ZIP archive, and
 * extracts an archive into a folder. Writing uses java.util.zip, while reading uses the Apache
 * ZipFile, which takes the charset of the entry names. All three paths stream through the private
 * copy helper, which does not close its streams, so each caller closes them with
 * try-with-resources.
 */
package fox.core.util;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipOutputStream;

/**
 * GZIP inflation of response bodies, and ZIP archives of files and folders.
 */
public class GZIPUtil {

    public static byte[] unzip(byte[] data, int offset, int length) throws IOException {
        // Reads only data[offset, offset + length) and holds the whole inflated body in memory;
        // data that is not valid GZIP throws an IOException.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data, offset, length))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    /**
     * Zips a file or a folder tree; entry names start with basePath.
     */
    public static void zipDirectory(File source, File zipFile, String basePath) throws IOException {
        // Creates the archive's missing parent folders. The result of mkdirs is not checked, so a
        // failure shows up as the FileOutputStream error.
        File parent = zipFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // Normalises basePath to end in one slash: "backup" and "backup/" both give "backup/",
            // and null or "" gives no prefix. A folder "logs" then yields entries like
            // "backup/logs/a.txt".
            String prefix = basePath == null || basePath.isEmpty() ? "" : (basePath.endsWith("/") ? basePath : basePath + "/");
            addEntry(out, source, prefix + source.getName());
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Each folder gets its own entry ending in "/", so empty folders survive extraction.
            out.putNextEntry(new java.util.zip.ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles returns null when the folder cannot be read; the folder's entry is kept
            // and its contents are skipped.
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
        } else {
            out.putNextEntry(new java.util.zip.ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    /**
     * Extracts every entry of the archive into targetDir, reading entry names in the given
     * charset. Entries that would land outside targetDir are refused.
     */
    public static void unzipFile(File zip, File targetDir, String charset) throws IOException {
        // The trailing separator makes the prefix test exact, so "/data/out2/x" does not pass for
        // the target "/data/out".
        String root = targetDir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip, charset)) {
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(targetDir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" is caught here.
                // Extraction stops at the first such entry, and the entries before it are already
                // written.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file's entry may come before its folder's entry, so the parent folder is
                // created here too.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Streams in 8 KB chunks until the end of the stream.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
