/*
 * Lays out a square grid of dot views, collects the dots a finger passes over, draws lines between
 * them and checks the finished drawing. Touch events add 1-based dot numbers to chosen. On lift, a
 * copy goes to finish, which either compares it with a preset answer or applies minCount and
 * minBreak and hands it to one of two listeners. Dot views come from lockViewFactory and are told
 * how the finger stands to them, and dispatchDraw paints the path over them.
 */
package fox.core.gesturelock.lock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import fox.core.gesturelock.R

/**
 * The grid of dots a gesture is drawn through. Dots are numbered from 1, row by row. Mode 0 sets
 * a gesture (drawn twice, the second must match the first), mode 2 reports each drawing as it is.
 * A break is a change of direction along the drawn path.
 */
class GestureLockLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    interface OnLockResetListener {
        fun onConnectCountUnmatched(connectCount: Int, minCount: Int)

        fun onBreakNotEnough(currentBreakCount: Int, minBreak: Int)

        fun onFirstPasswordFinished(answerList: MutableList<Int>?)

        fun onSetPasswordFinished(isMatched: Boolean, answerList: MutableList<Int>?)
    }

    interface OnLockCustomListener {
        fun onConnectCountUnmatched(connectCount: Int, minCount: Int)

        fun onBreakNotEnough(currentBreakCount: Int, minBreak: Int)

        fun onDrawFinish(answerList: List<Int>)
    }

    var dotCount = 3
        set(value) {
            field = value
            buildDots()
        }
    var minCount = 4
    var minBreak = 0
    var mode = 0
    var onLockResetListener: OnLockResetListener? = null
    var onLockCustomListener: OnLockCustomListener? = null
    /**
     * Only read by buildDots, so a new factory takes effect at the next dotCount change.
     */
    var lockViewFactory: LockViewFactory = object : LockViewFactory {
        override fun newLockView(): ILockView = NudeLockView(context)
    }

    private val dots = mutableListOf<ILockView>()
    /**
     * 1-based numbers of the dots touched so far, in order, without repeats.
     */
    private val chosen = mutableListOf<Int>()
    private var answer: List<Int>? = null
    private var hidePath = false
    /**
     * A negative x means no finger is down, which hides the trailing line.
     */
    private var fingerX = -1f
    private var fingerY = -1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ConvertUtils.dp2px(context, 3f)
        color = ContextCompat.getColor(context, R.color.color_gesture_touch_inner_circle_finger)
    }

    init {
        setWillNotDraw(false)
        buildDots()
    }

    private fun buildDots() {
        removeAllViews()
        dots.clear()
        repeat(dotCount * dotCount) {
            val dot = lockViewFactory.newLockView() ?: NudeLockView(context)
            dots.add(dot)
            addView(dot.getView())
        }
    }

    fun setIsHidePath(isHidePath: Boolean) {
        hidePath = isHidePath
        // Only NudeLockView dots learn the flag; the layout's own flag stops the path lines.
        dots.forEach { (it as? NudeLockView)?.setIsHidePath(isHidePath) }
    }

    /**
     * The gesture the next drawing is compared with in mode 0.
     */
    fun setAnswer(answer: List<Int>) {
        this.answer = answer
    }

    /**
     * Clears the drawing.
     */
    fun resetGesture() {
        chosen.clear()
        fingerX = -1f
        dots.forEach { it.onNoFinger() }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view is a square of the smaller offered side, and each dot is half a cell; with 900
        // px and dotCount 3, cells are 300 and dots 150.
        val side = minOf(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        val cell = side / dotCount
        val spec = MeasureSpec.makeMeasureSpec(cell / 2, MeasureSpec.EXACTLY)
        dots.forEach { it.getView().measure(spec, spec) }
        setMeasuredDimension(side, side)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = width / dotCount
        dots.forEachIndexed { i, dot ->
            val left = (i % dotCount) * cell + cell / 4
            val top = (i / dotCount) * cell + cell / 4
            dot.getView().layout(left, top, left + cell / 2, top + cell / 2)
        }
    }

    private fun centerX(index: Int) = (index % dotCount) * (width / dotCount) + width / dotCount / 2f

    private fun centerY(index: Int) = (index / dotCount) * (width / dotCount) + width / dotCount / 2f

    private fun dotAt(x: Float, y: Float): Int {
        // A hit must land inside the dot's own circle, with a radius of a quarter cell (75 px in a
        // 900 px grid); gaps between dots select nothing.
        val radius = width / dotCount / 4f
        for (i in dots.indices) {
            val dx = x - centerX(i)
            val dy = y - centerY(i)
            if (dx * dx + dy * dy <= radius * radius) return i
        }
        return -1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) resetGesture()
                fingerX = event.x
                fingerY = event.y
                val dot = dotAt(event.x, event.y)
                // A dot already in the path is not added again, and a dot crossed between two
                // others without being hit is skipped.
                if (dot >= 0 && !chosen.contains(dot + 1)) {
                    chosen.add(dot + 1)
                    dots[dot].onFingerTouch()
                }
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                fingerX = -1f
                // A copy, so resetGesture clearing chosen cannot change the list the listeners
                // hold; a tap that hits no dot reports nothing.
                if (chosen.isNotEmpty()) finish(ArrayList(chosen))
                invalidate()
            }
        }
        // Claiming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true
    }

    private fun finish(drawn: MutableList<Int>) {
        val expected = answer
        // Second drawing in mode 0: it matches only with the same dots in the same order, and
        // minCount and minBreak are not applied here.
        if (mode == 0 && expected != null) {
            val matched = drawn == expected
            drawn.forEach { if (matched) dots[it - 1].onFingerUpMatched() else dots[it - 1].onFingerUpUnmatched() }
            onLockResetListener?.onSetPasswordFinished(matched, drawn)
            return
        }
        val breaks = breakCount(drawn)
        when {
            // Too few dots is checked before too few breaks, and both listeners hear either
            // failure.
            drawn.size < minCount -> {
                onLockResetListener?.onConnectCountUnmatched(drawn.size, minCount)
                onLockCustomListener?.onConnectCountUnmatched(drawn.size, minCount)
            }
            breaks < minBreak -> {
                onLockResetListener?.onBreakNotEnough(breaks, minBreak)
                onLockCustomListener?.onBreakNotEnough(breaks, minBreak)
            }
            mode == 0 -> onLockResetListener?.onFirstPasswordFinished(drawn)
            else -> onLockCustomListener?.onDrawFinish(drawn)
        }
    }

    /**
     * How often the path changes direction: 1-2-3 has none, 1-2-5 one.
     */
    private fun breakCount(path: List<Int>): Int {
        var breaks = 0
        var last: Pair<Int, Int>? = null
        for (i in 1 until path.size) {
            val dr = (path[i] - 1) / dotCount - (path[i - 1] - 1) / dotCount
            val dc = (path[i] - 1) % dotCount - (path[i - 1] - 1) % dotCount
            // Dividing by the gcd makes 1 to 3 and 2 to 3 the same direction (0, 1); the floor of
            // 1 keeps the division defined.
            val g = gcd(Math.abs(dr), Math.abs(dc)).coerceAtLeast(1)
            val direction = Pair(dr / g, dc / g)
            // 1-5-9 keeps (1, 1) throughout and has no break; 1-3-2 turns back from (0, 1) to (0,
            // -1), one break.
            if (last != null && last != direction) breaks++
            last = direction
        }
        return breaks
    }

    private fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children, so the path lies over the dots.
        if (hidePath || chosen.isEmpty()) return
        for (i in 1 until chosen.size) {
            canvas.drawLine(centerX(chosen[i - 1] - 1), centerY(chosen[i - 1] - 1), centerX(chosen[i] - 1), centerY(chosen[i] - 1), paint)
        }
        // While a finger is down, a line runs from the last chosen dot to it.
        if (fingerX >= 0) {
            canvas.drawLine(centerX(chosen.last() - 1), centerY(chosen.last() - 1), fingerX, fingerY, paint)
        }
    }
}
