/*
 * Holds an image's path, display name, timestamp and optional content Uri, and writes them to a
 * JSONObject. Two images count as equal when their paths match ignoring case, and hashCode folds
 * case per character in the same way so equal images get equal hashes.
 */
package fox.core.ext.image.base;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Image {
    public String path;
    public String name;
    public long time;
    public Uri uri;

    public Image() {
    }

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public Image(String path, String name, long time, Uri uri) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.uri = uri;
    }

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
        // The time is set to the current wall-clock milliseconds when none is given.
        this.time = System.currentTimeMillis();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", path);
        json.put("name", name);
        json.put("time", time);
        json.put("uri", uri);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Image) {
            Image that = (Image) o;
            // This image's path must not be null. A null path on the other image simply compares
            // unequal.
            return this.path.equalsIgnoreCase(that.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (path != null) {
            for (int i = 0; i < path.length(); i++) {
                // Each character goes through upper then lower case, so "A.JPG" and "a.jpg" hash
                // alike, as equalsIgnoreCase requires. A null path hashes to 0.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
            }
        }
        return h;
    }
}
