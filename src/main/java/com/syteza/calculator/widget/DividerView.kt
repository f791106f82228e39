/*
 * Draws one horizontal stroke, inset by lateralInset on both sides and centred strokeWidth/2 below
 * the top so the whole stroke stays inside the view. With useGradient, the stroke runs from
 * edgeColor at each end to color in the middle, through a shader rebuilt on every size change.
 * Otherwise it uses the plain color.
 */
package com.syteza.calculator.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.syteza.calculator.R

class DividerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
  private var color = Color.GRAY
  private var edgeColor = Color.GRAY
  private var strokeWidth = 0f
  private var inset = 0f
  private var useGradient = false
  private val path = Path()

  private val paint = Paint()

  init {
    context.theme.obtainStyledAttributes(attrs,
        R.styleable.DividerView, 0, 0).apply {
      strokeWidth = getDimension(R.styleable.DividerView_strokeWidth, 0f)
      inset = getDimension(R.styleable.DividerView_lateralInset, 0f)
      color = getColor(R.styleable.DividerView_color, Color.GRAY)
      edgeColor = getColor(R.styleable.DividerView_edgeColor, Color.GRAY)
      useGradient = getBoolean(R.styleable.DividerView_useGradient, false)
      recycle()
    }
  }

  /**
   * Init blocks run in declaration order, so this one sees the strokeWidth and useGradient values
   * read by the block above.
   */
  init {
    paint.also {
      it.isAntiAlias = true
      it.style = Paint.Style.STROKE
      it.strokeWidth = strokeWidth
      if (!useGradient) {
        it.color = color
      }
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    path.reset()
    path.also {
      it.moveTo(inset, strokeWidth / 2f)
      it.lineTo(width - inset, strokeWidth / 2f)
    }
    canvas.drawPath(path, paint)
  }

  override fun onSizeChanged(newW: Int, newH: Int, oldW: Int, oldH: Int) {
    super.onSizeChanged(newW, newH, oldW, oldH)
    if (useGradient) {
      // Stops 0, 0.5 and 1 place edgeColor at x = inset, color at the centre and edgeColor again
      // at width - inset.
      val shader = LinearGradient(
          inset,
          0f,
          width - inset,
          0f,
          intArrayOf(edgeColor, color, edgeColor),
          floatArrayOf(0f, 0.5f, 1f),
          Shader.TileMode.REPEAT)
      paint.shader = shader
    }
  }
}
