package fox.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import fox.core.view.WebViewActivity;
import fox.core.view.XapiCall;
import fox.core.view.YuWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in a YuWebView under Robolectric: it calls natives through the JS interface the view
 * exposes, as the page's script would, and reads the answers the view evaluates.
 */
public final class Page {

    public final Activity activity;
    public final YuWebView webView;
    private static int seq;

    private Page(Activity activity, YuWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * The container's web view screen showing the url.
     */
    public static Page open(AppRun run, String url) {
        Intent intent = new Intent(AppRun.app(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_KEY_START_URL, url);
        Activity activity = run.start(intent);
        AppRun.idle();
        return new Page(activity, find(activity.getWindow().getDecorView()));
    }

    public static Page of(Activity activity, YuWebView webView) {
        AppRun.idle();
        return new Page(activity, webView);
    }

    static YuWebView find(View view) {
        if (view instanceof YuWebView) {
            return (YuWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                YuWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public android.webkit.WebView systemView() {
        return (android.webkit.WebView) webView.getView();
    }

    public XapiCall bridge() {
        return (XapiCall) shadowOf(systemView()).getJavascriptInterface("__FOX_NATIVE_CALL__");
    }

    public String lastScript() {
        return shadowOf(systemView()).getLastEvaluatedJavascript();
    }

    /**
     * Calls classname.action with data and returns the callback id it used.
     */
    public String send(String classname, String action, String data) {
        seq++;
        String callbackId = "cb" + seq;
        bridge().call(classname, action, data, callbackId);
        return callbackId;
    }

    /**
     * Calls and waits for the first answer: {code, message, data}.
     */
    public String[] call(String classname, String action, String data) {
        return await(send(classname, action, data));
    }

    public String[] await(String callbackId) {
        return await(callbackId, "");
    }

    /**
     * Waits for an answer under the callback id whose code starts with the given text, stepping
     * the main looper one message at a time so that no answer is missed behind a later one.
     */
    public String[] await(String callbackId, String code) {
        String prefix = "window.__FOX_NATIVE_EVAL__('" + callbackId + "','" + code;
        long end = System.currentTimeMillis() + 20000;
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        while (lastScript() == null || !lastScript().startsWith(prefix)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the answer to " + callbackId);
            }
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                looper.idleFor(java.time.Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        List<String> args = arguments(lastScript());
        return new String[]{args.get(1), args.get(2), args.get(3)};
    }

    /**
     * The single-quoted arguments of an evaluated call, unescaped.
     */
    public static List<String> arguments(String script) {
        List<String> args = new ArrayList<>();
        StringBuilder current = null;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (current == null) {
                if (c == '\'') {
                    current = new StringBuilder();
                }
            } else if (c == '\\') {
                char next = script.charAt(++i);
                current.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else if (c == '\'') {
                args.add(current.toString());
                current = null;
            } else {
                current.append(c);
            }
        }
        return args;
    }
}
