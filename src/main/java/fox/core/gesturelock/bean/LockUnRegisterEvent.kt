/*
 * Declares a class with no members or state, so its instances carry no data.
 */
package fox.core.gesturelock.bean

class LockUnRegisterEvent
