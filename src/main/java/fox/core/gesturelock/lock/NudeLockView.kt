/*
 * Draws one round node of a gesture lock as a square view whose look follows one of four state
 * numbers. Each on* callback stores a state and posts a redraw. onDraw then recomputes the radii
 * from the current width and picks a drawing routine, unless path hiding is on, in which case it
 * always draws the idle dot. Both finger-up states reuse the touch drawing, so matched and
 * unmatched look the same.
 */
package fox.core.gesturelock.lock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import fox.core.gesturelock.R

class NudeLockView : View, ILockView {
    private var mPaint: Paint? = null
    //内圆半径
    private var mInnerRadius = 0f
    //外圆半径
    private var mOuterRadius = 0f
    /*当前状态: 0 无手指, 1 触摸中, 2 抬起且匹配, 3 抬起且不匹配*/
    private var mCurrentState = 0
    /**
     * When true, onDraw ignores mCurrentState and draws the idle dot, so touched nodes look
     * untouched.
     */
    private var isHidePath = false

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
        init(context)
    }

    fun setIsHidePath(isHidePath: Boolean) {
        this.isHidePath = isHidePath
    }

    /**
     * Runs from the constructor, so mPaint is set before any draw routine dereferences it with !!.
     */
    fun init(context: Context?) {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Both sides take the smaller given size, e.g. 300x200 becomes 200x200, keeping the node
        // square.
        if (width > height) width = height
        setMeasuredDimension(width, width)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moves the origin to the centre so every circle is drawn at (0,0).
        canvas.translate(width / 2f, height / 2f)
        // The radius is a third of half the width less 10, e.g. width 200 gives (100-10)/3 = 30.
        mInnerRadius = (width / 2f - 10f) / 3
        mOuterRadius = mInnerRadius
        // A state other than 0 to 3 draws nothing.
        if (isHidePath) drawNoFinger(canvas) else when (mCurrentState) {
            0 -> drawNoFinger(canvas)
            1 -> drawFingerTouch(canvas)
            2 -> drawFingerUpMatched(canvas)
            3 -> drawFingerUpUnmatched(canvas)
        }
    }

    /**
     * 无选中状态
     */
    private fun drawNoFinger(canvas: Canvas) {
        //填充圆点
        mPaint!!.style = Paint.Style.FILL
        mPaint!!.color =
            ContextCompat.getColor(context, R.color.color_gesture_circle_no_finger)
        canvas.drawCircle(0f, 0f, mInnerRadius, mPaint!!)
    }

    /**
     * 滑动选中状态
     */
    private fun drawFingerTouch(canvas: Canvas) {
        //填充圆点
        mPaint!!.style = Paint.Style.FILL
        mPaint!!.color =
            ContextCompat.getColor(context, R.color.color_gesture_touch_inner_circle_finger)
        canvas.drawCircle(0f, 0f, mInnerRadius, mPaint!!)
        mPaint!!.color =
            ContextCompat.getColor(context, R.color.color_gesture_touch_outter_circle_finger)
        mPaint!!.style = Paint.Style.STROKE
        // The stroke is centred on the circle path, so the ring spans half to one and a half
        // radii, e.g. 15 to 45 for radius 30.
        mPaint!!.strokeWidth = mOuterRadius
        canvas.drawCircle(0f, 0f, mOuterRadius, mPaint!!)
    }

    /**
     * 手指离开屏幕手势正确状态
     */
    private fun drawFingerUpMatched(canvas: Canvas) {
        drawFingerTouch(canvas)
    }

    /**
     * 手指离开屏幕手势错误状态
     */
    private fun drawFingerUpUnmatched(canvas: Canvas) {
        drawFingerTouch(canvas)
    }

    override fun getView(): View {
        return this;
    }

    override fun onNoFinger() {
        mCurrentState = 0
        // postInvalidate lets these callbacks run off the UI thread; the redraw itself happens on
        // the UI thread.
        postInvalidate()
    }

    override fun onFingerTouch() {
        mCurrentState = 1
        postInvalidate()
    }

    override fun onFingerUpMatched() {
        mCurrentState = 2
        postInvalidate()
    }

    override fun onFingerUpUnmatched() {
        mCurrentState = 3
        postInvalidate()
    }

}
