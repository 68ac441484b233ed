/*
 * Keeps the live dialog fragments in one process-wide registry keyed by container id, in insertion
 * order. WebViewDialogFragment adds and removes its own entry. WebViewFragment walks the ids from
 * newest to oldest to close dialogs on back, and clears the registry when its view is destroyed.
 */
package fox.core.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WebViewDialogPool {
    /**
     * LinkedHashMap keeps insertion order. Putting an existing id replaces the fragment but keeps
     * the id's original position.
     */
    private LinkedHashMap<String, WebViewDialogFragment> webViews = new LinkedHashMap<>();

    private static final class Singleton{
        private static final WebViewDialogPool INSTANCE = new WebViewDialogPool();
    }

    private WebViewDialogPool(){

    }

    public static WebViewDialogPool getInstance(){
        return Singleton.INSTANCE;
    }

    public void put(String containerId, WebViewDialogFragment dialogFragment){
        webViews.put(containerId, dialogFragment);
    }

    WebViewDialogFragment get(String containerId){
        return webViews.get(containerId);
    }

    WebViewDialogFragment remove(String containerId){
        return webViews.remove(containerId);
    }

    /**
     * Returns a copy of the ids, so callers can remove entries from the pool while iterating it.
     */
    ArrayList<String> getWebViews(){
        ArrayList<String> containerIds = new ArrayList<>();
        containerIds.addAll(webViews.keySet());
        return containerIds;
    }

    void clear(){
        webViews.clear();;
    }
}
