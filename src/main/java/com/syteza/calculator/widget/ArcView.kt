/*
 * Custom view that fills one path in a single colour. onSizeChanged resets the path to a rectangle
 * from the top edge down to offset above the bottom. onDraw then adds a quadratic curve that bows
 * below that line and fills the result. Colour and offset come from the ArcView styleable
 * attributes.
 */
package com.syteza.calculator.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import com.syteza.calculator.R
import keyinput.ZuiLog

class ArcView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
        ) : View(context, attrs, defStyleAttr) {

  private val paint: Paint

  private val path: Path
  private var startPoint: PointF
  private var startY: Float = 0.toFloat()
  private var endPoint: PointF
  private var endY: Float = 0.toFloat()
  private var controlPoint: PointF
  private var controlTop: Float = 0.toFloat()
  private var controlBottom: Float = 0.toFloat()
  private var arcBottom: Float = 0.toFloat()

  private var rectBottom: Float = 0.toFloat()
  private var rectTop: Float = 0.toFloat()
  private var rectRight: Float = 0.toFloat()
  private var width: Int = 0
  private var height: Int = 0

  private var color = 0xFFF0F0F0.toInt()
  /**
   * Default used when the offset attribute is absent; getDimension returns pixels already scaled
   * from the attribute's unit.
   */
  private var offset = 53.0f

  init {
    context.theme.obtainStyledAttributes(attrs, R.styleable.ArcView, 0, 0).apply {
      try {
        color = getColor(R.styleable.ArcView_arcColor, 0xFFF0F0F0.toInt())
        offset = getDimension(R.styleable.ArcView_offset, 53.0f)
      } finally {
        recycle()
      }
    }
    paint = Paint().apply {
      isAntiAlias = true
      style = Paint.Style.FILL
      color = this@ArcView.color
      strokeWidth = 10.0f
    }

    startPoint = PointF()
    endPoint = PointF()
    controlPoint = PointF()

    path = Path()
  }

  override fun onDraw(canvas: Canvas) {
    ZuiLog.info("ArcView", "onDraw")
    super.onDraw(canvas)

    ZuiLog.debug("ArcView", "Start(${startPoint.x}, ${startPoint.y}), " +
            "End(${endPoint.x}, ${endPoint.y}), " +
            "Control(${controlPoint.x}, ${controlPoint.y})")
    // The curve becomes a second contour after the rectangle; FILL style closes it back to the
    // start point, so the region between the chord at endY and the curve is filled too.
    path.also {
      it.moveTo(startPoint.x, startPoint.y)
      it.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y)
    }
    canvas.drawPath(path, paint)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    width = w
    height = h

    // With h = 200 and offset 53, the end points sit at y 147 and the control point at y 253. At t
    // = 0.5 a quadratic lies at 0.25·147 + 0.5·253 + 0.25·147 = 200, so the curve's lowest point
    // touches the bottom edge at mid-width.
    endY = h - offset
    startY = endY
    controlTop = h + offset
    controlBottom = controlTop
    rectTop = height.toFloat()
    rectBottom = endY
    rectRight = height.toFloat()
    arcBottom = h + offset

    startPoint.also {
      it.x = 0f
      it.y = startY
    }
    endPoint.also {
      it.x = w.toFloat()
      it.y = endY
    }
    controlPoint.also {
      it.x = (w / 2).toFloat()
      it.y = controlBottom
    }

    // Fill the area from the top edge down to the end points of the arc.
    path.reset()
    path.moveTo(0f, 0f)
    path.addRect(0f, 0f, width.toFloat(), rectBottom, Path.Direction.CCW)
    invalidate()
  }
}
