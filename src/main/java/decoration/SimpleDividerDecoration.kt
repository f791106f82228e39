/*
 * Draws a single-color divider above every list item except adapter position 0. The constructor
 * calls init to load the height, the insets and the color into a stroke Paint. getItemOffsets
 * opens a gap dividerHeight tall above each item, and onDraw centers a line of the same thickness
 * in that gap for each attached child.
 */
package decoration

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syteza.calculator.R

/**
 * Item 구분선이 그려지는 데코레이션
 */
class SimpleDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    // 라인의 높이
    private var dividerHeight: Int = 0
    // 라인이 시작되는 위치
    private var leftInset: Int = 0
    // 라인이 끝나는 위치
    private var rightInset: Int = 0
    // 라인의 색상을 위한 paint
    private lateinit var paint: Paint

    init {
        // 데이터 초기화
        init(context)
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    fun init(context: Context) {
        val resources = context.resources

        dividerHeight = resources.getDimensionPixelSize(R.dimen.divider_height)
        leftInset = resources.getDimensionPixelSize(R.dimen.divider_margin_left_right)
        rightInset = resources.getDimensionPixelSize(R.dimen.divider_margin_right)

        // Passing null as the theme reads the color without theme attributes.
        val color: Int = resources.getColor(R.color.common_divider_color, null)

        paint = Paint()
        paint.apply {
            // A plain stroke at dividerHeight width, so a zero-height path still renders as a band
            // that thick.
            style = Paint.Style.STROKE
            setColor(color)
            strokeWidth = dividerHeight.toFloat()
        }

    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the gap, even position 0, which stays blank.
        outRect.set(0, dividerHeight, 0, 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left: Int = leftInset
        // The right inset is measured in from the parent's width; e.g. width 1080 and inset 32 end
        // the line at x=1048.
        val right: Int = parent.width - rightInset
        val childCount: Int = parent.childCount

        for (i in 0 until childCount) {
            val pos: Int = parent.getChildAdapterPosition(parent.getChildAt(i))
            // Only the first adapter item gets no line, wherever the list is scrolled.
            if (pos != 0) {
                // Centers the line in the gap above the child; integer division rounds odd heights
                // down, e.g. height 3 gives top-1.
                val y: Int = parent.getChildAt(i).top - dividerHeight / 2
                val path: Path = Path()
                path.moveTo(left.toFloat(), y.toFloat())
                path.lineTo(right.toFloat(), y.toFloat())
                canvas.drawPath(path, paint)
            }
        }

    }
}
