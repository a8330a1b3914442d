package uk.zenmelin.old.ui.cabflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import com.google.android.gms.maps.model.LatLng

/** The grocery delivery's state; its handle holds the activity's extras. */
class GroceryViewModel(handle: SavedStateHandle) : ViewModel() {
    val center: LatLng? = handle[GroceryActivity.CENTER]
}

/**
 * Grocery delivery to the map centre it was opened at, which it shows.
 */
class GroceryActivity : AppCompatActivity() {
    // The activity's default factory hands its intent extras to the view model's SavedStateHandle.
    val viewModel by ViewModelLazy(GroceryViewModel::class, GroceryActivityStoreProvider2(this), GroceryActivityFactoryProvider1(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = viewModel.center?.run { "$latitude, $longitude" } })
    }

    companion object {
        const val CENTER = "center"

        fun getIntent(context: Context, center: LatLng): Intent =
            Intent(context, GroceryActivity::class.java).putExtra(CENTER, center)
    }
}
