/*
 * Builds an AlertDialog entirely from a bundle made by arguments(), so subclasses only have to
 * fill those keys. Each button reports its Action, with the stored request code, to the parent
 * fragment.
 */
package uk.zenmelin.ui.modal

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import uk.zenmelin.R
import uk.zenmelin.ui.modal.modalinterface.ModalDialogInterface

/**
 * Kept in arguments by name; onCreateDialog maps it back to drawableId with valueOf.
 */
enum class ModalIcon(@DrawableRes val drawableId: Int) { GHOST(R.drawable.ic_ghost), CAR(R.drawable.car4_seats) }

/**
 * A modal with an icon, title, message and buttons. The button pressed goes to the parent
 * fragment's ModalDialogInterface with the request code.
 */
open class SingleActionModalDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The icon key must hold a constant's name: a missing key fails the !!, and an unknown
        // name makes valueOf throw.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setIcon(ModalIcon.valueOf(args.getString(ICON)!!).drawableId)
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(POSITIVE)) { _, _ -> sendResult(ModalDialogInterface.Action.POSITIVE) }
            .apply {
                // With no negative label, which is how showDialog stores it, there is no negative
                // button.
                args.getString(NEGATIVE)?.let { setNegativeButton(it) { _, _ -> sendResult(ModalDialogInterface.Action.NEGATIVE) } }
            }
            .create()
    }

    /**
     * The parent must implement ModalDialogInterface, or the result is dropped. data is always
     * null here, and showDialog's default request code is -1.
     */
    private fun sendResult(action: ModalDialogInterface.Action) {
        (parentFragment as? ModalDialogInterface)?.onModalDialogResult(requireArguments().getInt(REQUEST_CODE), action, null)
    }

    companion object {
        private const val ICON = "icon"
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"
        private const val REQUEST_CODE = "requestCode"
        const val TAG = "SingleActionModalDialog"
        const val BLOCKED_BOOKINGS_TAG = "BlockedBookingsDialog"

        /**
         * Shared by subclasses. A null negative is stored as a null entry, which getString returns
         * as null.
         */
        internal fun arguments(icon: ModalIcon, title: String, message: String, positive: String, negative: String?, requestCode: Int) =
            bundleOf(ICON to icon.name, TITLE to title, MESSAGE to message, POSITIVE to positive, NEGATIVE to negative, REQUEST_CODE to requestCode)

        fun showDialog(fm: FragmentManager, icon: ModalIcon, title: String, message: String, button: String, requestCode: Int = -1, tag: String = TAG) {
            SingleActionModalDialog().apply { arguments = arguments(icon, title, message, button, null, requestCode) }.show(fm, tag)
        }

        /**
         * Shown once: while one is open, another is not stacked on it.
         */
        fun showBlockedBookingsDialog(fm: FragmentManager, icon: ModalIcon, title: String, message: String, button: String) {
            // findFragmentByTag finds the dialog only while it is added under
            // BLOCKED_BOOKINGS_TAG, so once it is dismissed the next call shows it again.
            if (fm.findFragmentByTag(BLOCKED_BOOKINGS_TAG) == null) {
                showDialog(fm, icon, title, message, button, tag = BLOCKED_BOOKINGS_TAG)
            }
        }
    }
}
