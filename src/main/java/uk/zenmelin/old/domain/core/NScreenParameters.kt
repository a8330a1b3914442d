/*
 * Converts dp to whole pixels with the system display density.
 */
package uk.zenmelin.old.domain.core

import android.content.res.Resources

object NScreenParameters {
    /**
     * Adding 0.5 rounds the result: 3dp at density 1.5 gives 5px.
     */
    fun toPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
