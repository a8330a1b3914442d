/*
 * Bottom sheet whose texts follow a NoCarsType kept by name in its arguments; its button reports
 * that type to the parent fragment and then dismisses.
 */
package uk.zenmelin.old.ui.cabflow.noCarsBottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import uk.zenmelin.R

enum class NoCarsType { NO_COMPANY, NO_CARS }

interface NoCarsBottomSheetInterface {
    fun onButtonClicked(type: NoCarsType?)
}

/**
 * Tells that no company covers the pin or no cars are free; its button goes back to the parent.
 */
class NoCarsBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Read back from the enum name that showDialog stores; no arguments gives null, and a stored
     * name matching no constant makes valueOf throw.
     */
    private val type: NoCarsType?
        get() = arguments?.getString(TYPE)?.let { NoCarsType.valueOf(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_no_cars, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Anything but NO_COMPANY, a null type included, gets the no-cars message and the pre-book
        // button.
        val noCompany = type == NoCarsType.NO_COMPANY
        view.findViewById<TextView>(R.id.noCarsMessageTv)
            .setText(if (noCompany) R.string.no_cars_no_company else R.string.no_cars_message)
        view.findViewById<Button>(R.id.noCarsBtn).apply {
            setText(if (noCompany) R.string.no_cars_search_location else R.string.no_cars_prebook)
            setOnClickListener {
                (parentFragment as? NoCarsBottomSheetInterface)?.onButtonClicked(type)
                dismiss()
            }
        }
    }

    companion object {
        private const val TYPE = "type"
        const val TAG = "NoCarsBottomSheetDialog"

        /**
         * Using the fragment's childFragmentManager makes that fragment the sheet's
         * parentFragment, which the click handler casts to NoCarsBottomSheetInterface; a parent
         * without it gets only the dismiss.
         */
        fun showDialog(fragment: Fragment, type: NoCarsType) {
            NoCarsBottomSheetDialog().apply { arguments = bundleOf(TYPE to type.name) }
                .show(fragment.childFragmentManager, TAG)
        }
    }
}
