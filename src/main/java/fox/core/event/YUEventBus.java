/*
 * A process-wide registry of subscriptions, keyed by callback id, whose entries carry the callback
 * back to their page. Entries are added and removed one at a time by id, removed in bulk by event
 * name or by web view id, and fanned out either from native code through postEvent with a handler
 * or from a page through postWebEvent with its data. Every method that changes or loops over the
 * map locks the instance, so a post never sees the map change mid-loop; isHasExistEvent reads the
 * map without that lock.
 */
package fox.core.event;

import android.text.TextUtils;

import fox.core.util.LogHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class YUEventBus {

    /**
     * The single instance is created lazily; volatile makes the double-checked creation in
     * getInstance publish a fully built object.
     */
    private volatile static YUEventBus globalEventManager = null;
    /**
     * Maps a callback id to its subscription; a later put with the same id replaces the earlier
     * entry.
     */
    private volatile Map<String, EventObject> eventSubject;
    /**
     * Not used as a lock; its contents are never read or written.
     */
    private volatile Map<String, String> eventNameMap;

    public static YUEventBus getInstance() {
        // The outer null test skips locking once the instance exists; the inner test stops two
        // racing threads from each building one.
        if (globalEventManager == null)
            synchronized (YUEventBus.class) {
                if (globalEventManager == null)
                    globalEventManager = new YUEventBus();
            }
        return globalEventManager;
    }

    public YUEventBus() {
        eventSubject = new HashMap<>();
        eventNameMap = new IdentityHashMap<>();
    }


    public synchronized boolean addEventListener(EventObject eventObject) {
        // The put comes first and replaces any entry with this id; getCallback must be non-null
        // because its ids are read for the log line.
        eventSubject.put(eventObject.getCallbackid(), eventObject);
        String isGlobal = eventObject.getIsGlobal();
        String callbackid = eventObject.getCallback().getCallbackId();
        String webviewid = eventObject.getCallback().getWebViewId();
        int size = eventSubject.size();
        LogHelper.info(YUEventBus.class, " addEventListener" + isGlobal + " callid " + callbackid + "\n webview id " + webviewid + "\n size " + size);
        if (!eventSubject.containsKey(eventObject.getCallbackid())) {
            removeEventListener(eventObject.getCallbackid());
            return false;
        }
        return true;
    }


    /**
     * Locks this, the same lock as the synchronized methods of this class.
     */
    public boolean removeEventListener(String callbackid) {
        boolean isRemove = false;
        synchronized (this) {
            if (eventSubject.containsKey(callbackid)) {
                eventSubject.remove(callbackid);
            }
            // The result is whether the id is absent afterwards, so removing an id that was never
            // stored also returns true.
            isRemove = !eventSubject.containsKey(callbackid);
        }
        return isRemove;
    }


    /**
     * 按事件名移除订阅；回调id不为空时只移除该回调id的订阅
     *
     * @param eventObject 要移除的事件
     */
    public synchronized boolean removeWebEventListener(EventObject eventObject) {
        int size = eventSubject.size();
        LogHelper.info(YUEventBus.class, " before removeWebEventListener has " + size + " eventobject");

        // Entries are removed through the iterator, because removing from the map directly inside
        // this loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, EventObject>> iterator = eventSubject.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, EventObject> next = iterator.next();
            // An empty callback id on the argument removes every subscription with that event
            // name; a non-empty id removes only the entry whose key and name both match.
            if (TextUtils.isEmpty(eventObject.getCallbackid())) {
                if (TextUtils.equals(next.getValue().getEventName(), eventObject.getEventName())) {
                    iterator.remove();
                }
            } else {
                if (TextUtils.equals(next.getValue().getEventName(), eventObject.getEventName()) && TextUtils.equals(next.getKey(), eventObject.getCallbackid())) {
                    iterator.remove();
                }
            }

        }

        int size2 = eventSubject.size();
        LogHelper.info(YUEventBus.class, " after removeWebEventListener has " + size2 + " eventobject");
        // The result is true whether or not anything was removed.
        return true;
    }


    public boolean isHasExistEvent(EventObject eventObject) {
        // True when any subscription is stored under this callback id, whatever its event name.
        return eventSubject.containsKey(eventObject.getCallbackid());
    }


    public synchronized boolean isHasExistWebEvent(EventObject eventObject) {

        // The id must be registered; after that, a match on any stored subscription's event name
        // counts, not only on the entry stored under this id.
        if (!eventSubject.containsKey(eventObject.getCallbackid())) {
            return false;
        }

        Collection<EventObject> values = eventSubject.values();
        for (EventObject e : values) {
            if (TextUtils.equals(e.getEventName(), eventObject.getEventName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 向订阅了该类型的事件分发；isGlobal 为 "0" 的直接分发，其余只分发给未隐藏的 webview
     *
     * @param type     事件类型
     * @param listener 事件处理器
     */
    public synchronized void postEvent(YUEventType type, IEventListener listener) {
        // A null listener dispatches nothing.
        if (listener == null)
            return;
        Collection<EventObject> values = eventSubject.values();

        for (EventObject e : values) {
            if (!type.getEventName().equals(e.getEventName())) {
                continue;
            }

            if ("0".equalsIgnoreCase(e.getIsGlobal())) {
                listener.onEventHandler(e, e.getCallback());
            } else {
                // A subscription whose web view reports itself hidden is skipped for this post
                // only; it stays registered and receives later posts once its page is visible
                // again.
                boolean ahide = e.getCallback().isAHideWebView(e.getCallback().getWebViewId());
                String eventName = e.getEventName();
                String webViewId = e.getCallback().getWebViewId();
                LogHelper.info(YUEventBus.class, "  isHide " + ahide + " eventName " + eventName + " webviewid " + webViewId);

                if (!ahide) {
                    listener.onEventHandler(e, e.getCallback());
                }
            }


        }


    }


    /**
     * 将事件数据分发给同名事件的订阅者
     *
     * @param eventObject 要分发的事件
     */
    public synchronized void postWebEvent(EventObject eventObject) {
        // Synchronized. getData and eventName of the posted object must be non-null, and each
        // match receives code "1".
        Collection<EventObject> values = eventSubject.values();
        for (EventObject e : values) {
            if (!eventObject.getEventName().equals(e.getEventName())) {
                continue;
            }

            // Each matching subscriber receives the posted object's own data with code "1", and
            // the subscriber's stored data is not used.
            String s = eventObject.getData().toString();
            LogHelper.info(YUEventBus.class, "  postwebevent " + s);
            e.getCallback().run("1", "OK", eventObject.getData());

        }


    }


    public synchronized void removeEventByWebView(String webViewId) {
        int size = eventSubject.size();
        LogHelper.info(YUEventBus.class, " before remove event by webviewid= " + webViewId + " has " + size + " event ");

        Iterator<Map.Entry<String, EventObject>> iterator = eventSubject.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, EventObject> next = iterator.next();
            // webViewId must be non-null, since it is the receiver here, and every stored callback
            // must be non-null; the ids are compared ignoring case.
            if (webViewId.equalsIgnoreCase(next.getValue().getCallback().getWebViewId())) {
                iterator.remove();
            }

        }


        int size2 = eventSubject.size();
        LogHelper.info(YUEventBus.class, " after remove event by webviewid= " + webViewId + " has " + size2 + " event ");
    }


}
