/*
 * Stand-in for the view properties that Kotlin Android Extensions would generate for
 * fragment_enter_destination (the plugin can't run under Maven): each looks its view up by id.
 */
package kotlinx.android.synthetic.main.fragment_enter_destination

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import uk.zenmelin.R

val Fragment.bottomLayout: ConstraintLayout get() = requireView().findViewById(R.id.bottomLayout)
val Fragment.bottomLayoutCv: View get() = requireView().findViewById(R.id.bottomLayoutCv)
val Fragment.bottomLayoutPreBookIv: View get() = requireView().findViewById(R.id.bottomLayoutPreBookIv)
val Fragment.currentLocationIb: View get() = requireView().findViewById(R.id.currentLocationIb)
val Fragment.deliveryBtn: View get() = requireView().findViewById(R.id.deliveryBtn)
val Fragment.suggestedPlacesRv: RecyclerView get() = requireView().findViewById(R.id.suggestedPlacesRv)
