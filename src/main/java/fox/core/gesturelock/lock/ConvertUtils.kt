package fox.core.gesturelock.lock

import android.content.Context
import android.content.res.Resources

object ConvertUtils {
    /**
     * Density-independent pixels to pixels of the context's display.
     */
    fun dp2px(context: Context?, dp: Float): Float {
        val metrics = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
        return dp * metrics.density
    }
}
