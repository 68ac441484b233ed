/*
 * Collects the answers a module gives as {code, message, data} triples, in the order they come.
 * The list's copy-on-write type lets run add while another thread reads. code() and data() read
 * the newest triple, and await() steps the main looper until there is one.
 */
package fox.test;

import com.obnozo.framework.callback.ICallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module callback that records every answer it gets.
 */
public class Answer implements ICallback {

    public final List<String[]> answers = new CopyOnWriteArrayList<>();

    @Override
    public void run(String code, String message, Object data) {
        // Data is kept as its toString(), and a null stays null.
        answers.add(new String[]{code, message, data == null ? null : data.toString()});
    }

    @Override
    public String getCallbackId() {
        return "test-callback";
    }

    @Override
    public String getWebViewId() {
        return "test-webview";
    }

    @Override
    public boolean isAHideWebView(String webViewId) {
        return false;
    }

    public boolean answered() {
        return !answers.isEmpty();
    }

    public String code() {
        // Throws IndexOutOfBoundsException when nothing has answered yet, so call it after
        // answered() or await().
        return answers.get(answers.size() - 1)[0];
    }

    public String data() {
        return answers.get(answers.size() - 1)[2];
    }

    /**
     * Steps the main looper until the module has answered.
     */
    public Answer await() {
        // Throws an AssertionError if no answer comes within 20 seconds.
        AppRun.waitFor("an answer", 20000, this::answered);
        return this;
    }
}
