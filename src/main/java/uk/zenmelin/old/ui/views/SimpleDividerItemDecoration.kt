/*
 * Vertical DividerItemDecoration given a solid colour drawable.
 */
package uk.zenmelin.old.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

/** A one-pixel line of the colour between the rows. */
class SimpleDividerItemDecoration(context: Context, @ColorRes color: Int) : DividerItemDecoration(context, VERTICAL) {
    init {
        // setSize(1, 1) gives the drawable a one-pixel intrinsic height, which becomes the
        // divider's thickness.
        setDrawable(GradientDrawable().apply { setColor(ContextCompat.getColor(context, color)); setSize(1, 1) })
    }
}
