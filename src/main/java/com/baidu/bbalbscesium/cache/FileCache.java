package com.baidu.bbalbscesium.cache;

import android.content.Context;

import com.baidu.bbalbscesium.encoding.IoUtils;
import com.baidu.bbalbscesium.transform.compress.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * File caches
 */
public class FileCache {
  private Context context;
  private CacheDirectory rootSession;

  /**
   * Context constructor
   *
   * @param context   Context used to locate the application data directory
   */
  public FileCache(Context context) {
    this.context = context;
    // Creates <dataDir>/.cesium up front; a failed mkdirs is not reported.
    cacheDir().mkdirs();
  }

  /**
   * Read cache
   *
   * @param dir       Cache path
   * @param name      Cache name
   * @param charset   Decoding format
   * @param decompression   Is it decompressed
   * @return          Cache string
   */
  public static String readString(File dir, String name, String charset,
                                  boolean decompression) {
    ensureDir(dir);
    File file = new File(dir, name);
    FileInputStream in = null;
    ByteArrayOutputStream out = null;
    String str = "";
    try {
      out = new ByteArrayOutputStream();
      in = new FileInputStream(file);
      byte[] buffer = new byte[8192];
      // Stops at end of stream (-1) and also on a zero-length read.
      for (int length = in.read(buffer); length > 0; length = in.read(buffer)) {
        out.write(buffer, 0, length);
      }

      byte[] content = out.toByteArray();

      if (decompression) {
        Compressor compressor = new Compressor();
        content = compressor.decompress(content);
      }

      str = new String(content, charset);
    } catch (Exception exception) {
      str = "";
    } finally {
      IoUtils.close(in);
      IoUtils.close(out);
    }

    return str;
  }

  /**
   * Ensure directory
   *
   * @param dir       Cache path
   */
  public static void ensureDir(File dir) {
    dir.mkdirs();
  }

  /**
   * Write cache
   *
   * @param dir       Cache path
   * @param name      Cache name
   * @param content   Cache content
   * @param charset   Encoding format
   * @param compression   Is it compressed
   * @return          Is the write cache successful
   */
  public static boolean writeString(File dir, String name, String content, String charset,
                                    boolean compression) {
    ensureDir(dir);
    File file = new File(dir, name);
    FileOutputStream out = null;
    try {
      // Opening truncates an existing file, so a failed write can leave it partially written.
      out = new FileOutputStream(file);
      if (compression) {
        Compressor compressor = new Compressor();
        byte[] bytes = compressor.compress(content.getBytes());
        out.write(bytes);
      } else {
        out.write(content.getBytes(charset));
      }
    } catch (Exception exception) {
      // The finally block still closes the stream before false is returned.
      return false;
    } finally {
      IoUtils.close(out);
    }

    return true;
  }

  /**
   * Path of cache
   *
   * @return        File
   */
  private File cacheDir() {
    return new File(getDataDir(), ".cesium");
  }
  /**
   * Path of data
   *
   * @return        File
   */
  public File getDataDir() {
    return new File(context.getApplicationInfo().dataDir);
  }

  public synchronized CacheDirectory getRootSession() {
    if (rootSession == null) {
      // Resolves to the same <dataDir>/.cesium as cacheDir(), because a parentless directory is
      // placed under getDataDir(). Synchronized so concurrent callers share one instance.
      rootSession = new CacheDirectory(".cesium", null);
    }
    return rootSession;
  }

  /**
   * CacheDirectory
   */
  public final class CacheDirectory {
    private boolean isolated = false;
    private CacheDirectory parent;
    private File dir;
    private String name;

    /**
     * An isolated directory has a fixed path and no parent, so rebase rejects it.
     */
    CacheDirectory(File dir) {
      isolated = true;
      this.dir = dir;
      name = dir.getName();
    }

    CacheDirectory(String name, CacheDirectory parent) {
      this.name = name;
      this.parent = parent;
      isolated = false;
    }

    /**
     * Rebuilds this directory's name chain under another root. For example, root ".cesium" with
     * child "a", rebased onto /x, gives /x/.cesium/a. The result is isolated.
     */
    public CacheDirectory rebase(File file) {
      if (isolated) {
        throw new IllegalStateException("isolate session is not support");
      }

      ArrayList<String> fileList = new ArrayList<>();

      CacheDirectory current = this;
      do {
        fileList.add(current.getName());
        current = current.getParent();
      } while (current != null);

      // Names were collected leaf first, so this walks backwards to append the root name first.
      for (int i = fileList.size() - 1; i >= 0; i--) {
        file = new File(file, fileList.get(i));
      }

      return new CacheDirectory(file);
    }

    public CacheDirectory child(String name) {
      return new CacheDirectory(name, this);
    }

    /**
     * Reading string
     *
     * @param name                  Cache name
     * @param uncompression         Is it uncompressed
     * @return                      Cached string, or empty on failure
     */
    public String readString(String name, boolean uncompression) {
      return FileCache.readString(getFile(), name, "UTF-8", uncompression);
    }

    public void ensureDirectory() {
      getFile().mkdirs();
    }

    public boolean writeString(String name, String content, boolean compression) {
      return FileCache.writeString(getFile(), name, content, "UTF-8", compression);
    }

    /**
     * Returns the directory of this session, resolving it lazily from the parent
     */
    public File getFile() {
      // The path is cached after the first call. Isolated directories always have dir set, so they
      // never reach the parent lookup.
      if (dir != null) {
        return dir;
      }
      if (parent == null) {
        dir = new File(getDataDir(), name);
      } else {
        dir = new File(parent.getFile(), name);
      }
      return dir;
    }

    public String getName() {
      return name;
    }

    public CacheDirectory getParent() {
      return parent;
    }
  }
}
