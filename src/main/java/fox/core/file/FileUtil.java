package fox.core.file;

import android.webkit.URLUtil;

class FileUtil {

    static String standardizedURL(String basePath, String supStr) {
        String base = stripQuery(stripAnchor(basePath));
        String sup = supStr;

        // "./" resolves against the directory of the base
        if (supStr.startsWith("./")) {
            sup = supStr.substring(2);
            int lastSlash = base.lastIndexOf('/');
            if (lastSlash >= 0) {
                sup = base.substring(0, lastSlash + 1) + sup;
                return sup;
            }
        }

        // normalize to remove ../
        int index = sup.startsWith("../") ? 0 : -1;

        int lastSlash = base.lastIndexOf('/');
        boolean containsFile = lastSlash > -1;

        if (containsFile) {
            String parent = base.substring(0, lastSlash);
            while (index > -1) {
                sup = sup.substring(3);
                int cut = parent.lastIndexOf('/');
                if (cut > -1) {
                    parent = parent.substring(0, cut);
                }
                index = sup.startsWith("../") ? 0 : -1;
            }

            sup = parent + "/" + sup;
        }
        return sup;
    }

    /**
     * remove anchor
     */
    private static String stripAnchor(String url) {
        return URLUtil.stripAnchor(url);
    }

    /**
     * Removes the query from a given url.
     *
     * @param url
     *            The url to process.
     *
     * @return The url without query string
     */
    private static String stripQuery(String url) {
        int index = url.indexOf('?');
        if (index != -1) {
            return url.substring(0, index);
        }
        return url;
    }
}
