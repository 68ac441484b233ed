/*
 * Keeps one process-wide registry of YuWebView instances, held through weak references so that
 * registering a view does not keep it alive. relationWVBridge creates a view's bridge relationship
 * and adds the view to the registry. unRelationWVBridge removes the relationship and the view's
 * entries. Lookups by web view id are case-insensitive and skip collected views.
 */
package fox.core.view;

import fox.core.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YUBridgeManager {

    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a partly constructed instance.
     */
    static volatile YUBridgeManager mBridgeManager;
    private Class TAG = YUBridgeManager.class;
    /**
     * Entries whose view was collected stay in the list; lookups skip them.
     */
    private List<WeakReference<YuWebView>> webViews = new ArrayList<>();

    static YUBridgeManager getInstance() {
        if (mBridgeManager == null) {
            synchronized (YUBridgeManager.class) {
                if (mBridgeManager == null) {
                    mBridgeManager = new YUBridgeManager();
                }
            }
        }
        return mBridgeManager;
    }

    /**
     * Returns isHide of the first live view whose id matches. An unknown id and a visible view
     * both give false.
     */
    public boolean isAHideWebView(String webViewId){
        for(WeakReference<YuWebView> webView : webViews){
            YuWebView view = webView.get();
            if(view != null && view.getmWebViewId().equalsIgnoreCase(webViewId)){
               LogHelper.info(TAG, "  isAHideWebView webView.get().isHide");
                return view.isHide;
            }
        }
        LogHelper.info(TAG, "  isAHideWebView false");
        return false;
    }

    /**
     * Returns null when no live view has this id, including after the view was collected.
     */
    public YuWebView getWebViewById(String webViewId) {
        YuWebView yuweb = null;
        for (WeakReference<YuWebView> webView : webViews) {
            YuWebView view = webView.get();
            if (view != null && view.getmWebViewId().equalsIgnoreCase(webViewId)) {
                yuweb = view;
                break;
            }
        }
        return yuweb;
    }

    /**
     * 加载bridge关系
     */
    public void relationWVBridge(YuWebView yuWebView) {
        yuWebView.createBridgeRelationship();
        // Registering the same view twice adds two entries.
        webViews.add(new WeakReference<>(yuWebView));
        LogHelper.info(TAG, " after relationWVBridge webView( " + yuWebView.toString() + " ) has " + webViews.size() + " webs keep the relation");
    }

    /**
     * 取消关联关系
     */
    void unRelationWVBridge(YuWebView yuWebView) {
        yuWebView.removeBridgeRelationship();
        // 列表中保存的是弱引用，需按引用对象移除
        for (Iterator<WeakReference<YuWebView>> iterator = webViews.iterator(); iterator.hasNext(); ) {
            // Compares by identity across the whole list, so every entry for this view is removed,
            // duplicates included.
            if (iterator.next().get() == yuWebView) {
                iterator.remove();
            }
        }
        LogHelper.info(TAG, " after unRelationWVBridge webView( " + yuWebView.toString() + " ) has " + webViews.size() + " webs keep the relation");
    }

}
