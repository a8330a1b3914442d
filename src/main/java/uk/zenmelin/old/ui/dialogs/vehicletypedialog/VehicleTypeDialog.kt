/*
 * Single-choice dialog over the VehicleType list that show() hands it, checking the row whose id
 * equals selectedId. Tapping a row reports that type to the parent fragment and closes the dialog.
 */
package uk.zenmelin.old.ui.dialogs.vehicletypedialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import uk.zenmelin.old.domain.model.VehicleType

interface VehicleTypeDialogCallback {
    fun onVehicleTypeSelected(vehicleType: VehicleType)
}

/**
 * Lists the vehicle types with the selected one checked; the one tapped goes to the parent fragment.
 */
class VehicleTypeDialog : DialogFragment() {
    private var selectedId = 0
    private var vehicleTypes = emptyList<VehicleType>()

    /**
     * indexOfFirst gives -1 when no type has selectedId, which leaves every row unchecked; an
     * empty list gives a dialog with no rows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(vehicleTypes.map { it.title }.toTypedArray(), vehicleTypes.indexOfFirst { it.id == selectedId }) { dialog, which ->
                (parentFragment as? VehicleTypeDialogCallback)?.onVehicleTypeSelected(vehicleTypes[which])
                // Single-choice rows do not close the dialog by themselves, so dismissing here
                // closes it on the first tap.
                dialog.dismiss()
            }
            .create()

    companion object {
        const val TAG = "VehicleTypeDialog"

        fun show(selectedId: Int, vehicleTypes: List<VehicleType>, fm: FragmentManager) {
            VehicleTypeDialog().also {
                it.selectedId = selectedId
                it.vehicleTypes = vehicleTypes
            }.show(fm, TAG)
        }
    }
}
