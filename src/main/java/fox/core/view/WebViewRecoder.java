/*
 * Records short tokens cut from web view description strings in the order they were added. Callers
 * can then ask whether a web view is the most recently recorded one, or recorded at all. The
 * tokens sit in a list held by a lazily created shared instance. Add and remove are synchronized
 * and log the list after each change.
 */
package fox.core.view;

import androidx.annotation.NonNull;

import fox.core.util.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebViewRecoder {
    private static WebViewRecoder mInstance;
    private List<String> webStrList = new ArrayList<>();

    public WebViewRecoder() {

    }


    public static WebViewRecoder getInstance() {
        if (mInstance == null) {
            synchronized (WebViewRecoder.class) {
                if (mInstance == null) {
                    mInstance = new WebViewRecoder();
                }
            }
        }
        return mInstance;
    }

    public synchronized void addWebStr(@NonNull String webStr) {
        // Keeps the text after the first '{' up to the next space. Example: "View{abc def}" gives
        // "abc". A string with nothing after its first '{' throws ArrayIndexOutOfBoundsException.
        String tempStr = webStr.split("\\{")[1];
        String realStr = tempStr.split(" ")[0];
        // Appended at the end, so the last element is the newest token still recorded.
        webStrList.add(webStrList.size(), realStr);
        String str = toString();
        LogHelper.info(WebViewRecoder.class, " after addWebStr " + str);
    }

    public synchronized void removeWebStr(String webStr) {
        String tempStr = webStr.split("\\{")[1];
        String realStr = tempStr.split(" ")[0];
        if (webStrList.size() > 0) {
            // Removes only the first matching token when duplicates exist. An unknown token leaves
            // the list unchanged.
            webStrList.remove(realStr);
        }
        String str = toString();
        LogHelper.info(WebViewRecoder.class, " after removeWebStr " + str);
    }

    /**
     * 判断最后一条webview记录记录和当前webview 记录的位置
     *
     * @param webViewStr
     * @return
     */
    public boolean isLastPosition(String webViewStr) {
        // An empty list counts as the last position. Otherwise the check is a substring match
        // against the newest token, so a full description string can be passed in.
        if (webStrList.size() == 0) return true;
        String s = webStrList.get(webStrList.size() - 1);
        LogHelper.info(YuWebView.class, " isLastPosition webview Str " + webViewStr + " s " + s);
        return webViewStr.contains(webStrList.get(webStrList.size() - 1));
    }

    public boolean hasWebViewRecordByStr(String webViewStr) {
        // True as soon as any recorded token occurs inside the given string; false for an empty
        // list.
        if (webStrList.size() == 0) return false;
        boolean result = false;
        for (String str : webStrList) {
            result = webViewStr.contains(str);
            if (result) break;
        }
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Each token is followed by a newline. An empty list gives an empty string.
        StringBuffer stringBuffer = new StringBuffer("");
        if (webStrList.size() > 0) {
            Iterator<String> iterator = webStrList.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                stringBuffer.append(next + "\n");
            }
        }
        return stringBuffer.toString();
    }
}
