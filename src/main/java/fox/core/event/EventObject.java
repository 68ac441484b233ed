/*
 * Holds one event subscription: an event name, a global flag, optional JSON data, the callback id
 * it is stored under and the callback used to reach its page. It is filled from JSON by Gson and
 * then completed by setters; the callback is transient, so it is never part of the JSON. Two
 * objects are equal when their event names are equal, whatever their ids.
 */
package fox.core.event;

import com.obnozo.framework.callback.ICallback;

import java.util.Objects;

import org.json.JSONObject;

public class EventObject {
    private String eventName;

    private transient ICallback callback;


    private JSONObject data;

    /**
     * The default "1" survives Gson parsing when the JSON omits the key, so only an explicit "0"
     * makes postEvent skip its hidden-web-view check.
     */
    private String isGlobal = "1";


    public String getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(String isGlobal) {
        this.isGlobal = isGlobal;
    }

    private String callbackid;//registerCallback id

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getCallbackid() {
        return callbackid;
    }

    public void setCallbackid(String callbackid) {
        this.callbackid = callbackid;
    }

    public ICallback getCallback() {
        return callback;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public Object getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventObject that = (EventObject) o;
        // Only the event name decides equality, so eventName must be non-null on this object
        // before equals is called.
        return eventName.equals(that.eventName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventName);
    }
}
