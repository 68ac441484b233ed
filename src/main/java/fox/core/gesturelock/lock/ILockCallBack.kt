package fox.core.gesturelock.lock

/**
 * Declares no members, so instances carry no state or behaviour.
 */
class ILockCallBack
