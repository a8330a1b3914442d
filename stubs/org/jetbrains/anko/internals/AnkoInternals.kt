/*
 * Stand-in for Anko's AnkoInternals (Anko is not served here): only createIntent, which the app calls.
 */
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

object AnkoInternals {
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(ctx, clazz).putExtras(bundleOf(*params))
}
