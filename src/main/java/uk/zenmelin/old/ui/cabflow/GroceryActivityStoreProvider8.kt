/*
 * Returns the given activity's ViewModelStore on each call, for use wherever a function returning
 * a store is expected.
 */
package uk.zenmelin.old.ui.cabflow

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class GroceryActivityStoreProvider8(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
