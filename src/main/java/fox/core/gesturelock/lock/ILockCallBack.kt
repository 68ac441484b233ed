package fox.core.gesturelock.lock

/**
 * Marks the subscriber that hears a lock screen's result; it declares no members of its own.
 */
interface ILockCallBack
