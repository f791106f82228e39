/*
 * Draws a horizontal divider above list items whose color fades from the edges toward the center.
 * getItemOffsets reserves a strip dividerHeight pixels tall above every item, and onDraw strokes a
 * line through the middle of that strip for each attached child except the last adapter position.
 * The constructor runs init, so sizes, colors and paint are all set before RecyclerView calls
 * either override.
 */
package decoration

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syteza.calculator.R

class GradientDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    // 구분선 그려지는 선의 컬러
    private var centerColor: Int = 0
    // 구분선 그려지는 선의 컬러
    private var edgeColor: Int = 0
    // 구분선 두께
    private var dividerHeight: Int = 0
    // 구분선이 그려지는 위치1
    private var leftInset: Int = 0
    // 구분선의 그려지는 위치2
    private var rightInset: Int = 0
    private lateinit var paint: Paint

    init {
        init(context)
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    fun init(context: Context) {
        val resources = context.resources
        dividerHeight = resources.getDimensionPixelSize(R.dimen.divider_height)
        leftInset = resources.getDimensionPixelSize(R.dimen.divider_margin_left_right)
        rightInset = resources.getDimensionPixelSize(R.dimen.divider_margin_right)
        centerColor = resources.getColor(R.color.common_divider_color, null)
        edgeColor = resources.getColor(R.color.common_divider_color_gradient, null)

        // The stroke width equals dividerHeight, so the line fills the reserved strip.
        paint = Paint()
        paint.apply {
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            strokeWidth = dividerHeight.toFloat()
        }

    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The gap is added above every item, including the one later skipped in onDraw, so that
        // item keeps an empty strip.
        outRect.set(0, dividerHeight, 0, 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val left: Float = leftInset.toFloat()
        val right: Float = (parent.width - rightInset).toFloat()

        // Edge color at both ends and center color at the midpoint; e.g. width 1000 with insets 40
        // gives a gradient from x=40 to x=960, centered at x=500.
        val gradient: LinearGradient =
            LinearGradient(left, 0f, right, 0f, intArrayOf(edgeColor, centerColor, edgeColor), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.REPEAT)
        paint.setShader(gradient)

        val childCount: Int = parent.childCount

        for (i in 0 until childCount) {

            // Position is read per attached child, so only items currently laid out are checked.
            val pos: Int = parent.getChildAdapterPosition(parent.getChildAt(i))
            // The last adapter item, topmost in the reversed history list, gets no line above it.
            if (pos != state.itemCount - 1) {
                // The strip spans top-dividerHeight to top, so its middle is half the height above
                // top; e.g. top 200 and height 4 give y=198, stroking 196..200.
                val y: Int = parent.getChildAt(i).top - dividerHeight / 2
                val path: Path = Path()
                path.moveTo(left, y.toFloat())
                path.lineTo(right, y.toFloat())
                canvas.drawPath(path, paint)
            }
        }
    }


}
