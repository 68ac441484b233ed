/*
 * Declares how to obtain a fresh lock node view, possibly null.
 */
package fox.core.gesturelock.lock

interface LockViewFactory {
    /**
     * @return 圆弧锁View
     */
    fun newLockView(): ILockView?
}
