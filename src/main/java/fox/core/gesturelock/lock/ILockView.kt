package fox.core.gesturelock.lock

import android.view.View

/**
 * One dot of the gesture grid, told how the finger stands to it.
 */
interface ILockView {
    fun getView(): View

    fun onNoFinger()

    fun onFingerTouch()

    fun onFingerUpMatched()

    fun onFingerUpUnmatched()
}
