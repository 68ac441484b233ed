package fox.core.event;

import com.obnozo.framework.callback.ICallback;

/**
 * Delivers one native event to one subscriber's callback.
 */
public interface IEventListener {

    void onEventHandler(EventObject event, ICallback callback);
}
