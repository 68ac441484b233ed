/*
 * Loads key=value settings from the app asset client.properties into a process-wide map and serves
 * them as strings or booleans, each with a caller default. The single instance comes from a holder
 * class, so it is built on the first getInstance call. init or refresh must run before lookups can
 * return file values; until then every lookup yields its default. load writes each entry under the
 * write lock and get reads under the read lock, so lookups may run on other threads during a load.
 * refresh reloads into the existing map without clearing it, so keys removed from the file keep
 * their old values.
 */
package fox.core.preference;

import android.content.res.AssetManager;
import android.content.res.Resources;

import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.util.ObjectCovert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConfigPreference {

    private ReadWriteLock lock;
    private Map<String, String> configProperties;
    private String encoding;

    private ConfigPreference() {
        lock = new ReentrantReadWriteLock();
        // The encoding is fixed to UTF-8, and load sets it again before every read.
        encoding = "UTF-8";
        // LinkedHashMap keeps entries in file order; a key repeated in the file keeps its first
        // position but takes the last value.
        configProperties = new LinkedHashMap<>();
    }

    private static final class Singleton {
        private static final ConfigPreference INSTANCE = new ConfigPreference();
    }

    public static synchronized ConfigPreference getInstance() {
        return Singleton.INSTANCE;
    }

    public void init() {
        load();
    }

    /**
     * 加载参数
     */
    private void load() {
        Resources resources = Platform.getInstance().getResources();
        encoding = "UTF-8";
        AssetManager assetManager = resources.getAssets();
        InputStream stream = null;
        try {
            stream = assetManager.open("version/config/client.properties");
            InputStreamReader inputReader = new InputStreamReader(stream, encoding);
            BufferedReader bufferReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufferReader.readLine()) != null) {
                String trimLine = line.trim();
                // Blank lines and lines whose first non-space character is '#' are skipped.
                if (trimLine.length() != 0 && trimLine.charAt(0) != '#') {
                    // This splits at the first '=', so a value may contain '=': "a=b=c" gives
                    // key "a" and value "b=c". Lines without '=' are dropped.
                    int index = trimLine.indexOf("=");
                    if (index != -1) {
                        String key = trimLine.substring(0, index).trim();
                        String value = trimLine.substring(index + 1).trim();
                        lock.writeLock().lock();
                        try {
                            configProperties.put(key, value);
                        } finally {
                            lock.writeLock().unlock();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // On a read error the stack trace is printed, and any entries read before the failure
            // stay in the map.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    LogHelper.err(ConfigPreference.class, ex.getMessage());
                }
            }
        }
    }

    /**
     * 获取配置参数
     */
    protected Object get(String key, Object defaultValue) {
        Object value;
        lock.readLock().lock();
        try {
            value = configProperties.get(key);
        } finally {
            lock.readLock().unlock();
        }
        // Only a missing key yields defaultValue, so a line such as "key=" stores an empty string
        // that is returned instead of the default.
        return value == null ? defaultValue : value;
    }

    /**
     * 获取布尔型的配置参数
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = get(key, defaultValue);
        try {
            // The default value also goes through the conversion, and any conversion failure is
            // rethrown unchecked with the original cause.
            return (Boolean) ObjectCovert.convert(value, Boolean.class);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 获取字符串的配置参数
     */
    public String getString(String key, String defaultValue) {
        Object value = get(key, defaultValue);
        try {
            return (String) ObjectCovert.convert(value, String.class);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 刷新配置
     */
    public void refresh() {
        load();
    }
}
