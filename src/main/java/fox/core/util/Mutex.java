package fox.core.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A non-blocking lock: obtain fails while it is held.
 */
public class Mutex {

    private final AtomicBoolean held = new AtomicBoolean(false);

    public boolean obtain() {
        return held.compareAndSet(false, true);
    }

    public void release() {
        held.set(false);
    }
}
