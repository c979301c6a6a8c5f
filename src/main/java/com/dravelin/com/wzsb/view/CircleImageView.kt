/*
 * Clips the image to a circle centred in the padded content area, with half the shorter side as
 * its radius. For example, a 200x100 view without padding gets radius 50 centred at (100, 50).
 */
package com.dravelin.com.wzsb.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An ImageView whose picture is cut to the largest circle that fits the view.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        // The path object is reused on every draw, so it is emptied before the new circle is
        // added.
        clip.reset()
        val radius = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        clip.addCircle(paddingLeft + (width - paddingLeft - paddingRight) / 2f,
                paddingTop + (height - paddingTop - paddingBottom) / 2f, radius, Path.Direction.CW)
        // save and restore limit the clip to the image's own drawing.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
