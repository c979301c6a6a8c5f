package com.dravelin.com.wzsb.image.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spaces the cells of a picture grid by the drawable's size (its width to the right of each cell,
 * its height below) and paints the drawable in those gaps.
 */
class GridItemDecoration(context: Context, drawableId: Int) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, drawableId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        // A drawable without an intrinsic size reports -1; clamping to 0 keeps the offsets from
        // pulling cells into each other.
        outRect.set(0, 0, Math.max(d.intrinsicWidth, 0), Math.max(d.intrinsicHeight, 0))
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The right-hand strip runs on past the cell's bottom by the gap height, so it also
            // fills the corner where the two gaps cross.
            d.setBounds(child.right, child.top, child.right + d.intrinsicWidth, child.bottom + d.intrinsicHeight)
            d.draw(c)
            d.setBounds(child.left, child.bottom, child.right, child.bottom + d.intrinsicHeight)
            d.draw(c)
        }
    }
}
