/*
 * Two subclasses of SingleActionModalDialog that differ only in how they fill its arguments. One
 * passes a negative label, so the base adds a second button. The other builds its title, message
 * and buttons from the route and price when the dialog is created.
 */
package uk.zenmelin.ui.modal

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import uk.zenmelin.R

/**
 * A modal with a positive and a negative button.
 */
class DoubleActionModalDialog : SingleActionModalDialog() {
    companion object {
        const val TAG = "DoubleActionModalDialog"

        fun createAndShowDialog(fm: FragmentManager, icon: ModalIcon, title: String, message: String, positive: String, negative: String, requestCode: Int) {
            // A non-null negative text is what makes the base class add the negative button.
            DoubleActionModalDialog().apply { arguments = SingleActionModalDialog.arguments(icon, title, message, positive, negative, requestCode) }.show(fm, TAG)
        }
    }
}

/**
 * Asks to book the journey from pickup to destination at the price.
 */
class ConfirmationModalDialog : SingleActionModalDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The base keys are written into the same bundle just before super reads them. FROM, TO,
        // PRICE and CODE must already be there, which showDialog ensures, and CODE becomes the
        // request code sent back.
        args.putAll(
            SingleActionModalDialog.arguments(
                ModalIcon.CAR, getString(R.string.confirm_title),
                getString(R.string.confirm_message, args.getString(FROM), args.getString(TO), args.getString(PRICE)),
                getString(R.string.confirm_book), getString(android.R.string.cancel), args.getInt(CODE)
            )
        )
        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        private const val FROM = "from"
        private const val TO = "to"
        private const val PRICE = "price"
        private const val CODE = "code"
        const val TAG = "ConfirmationModalDialog"

        fun showDialog(fm: FragmentManager, from: String, to: String, price: String, requestCode: Int) {
            ConfirmationModalDialog().apply { arguments = bundleOf(FROM to from, TO to to, PRICE to price, CODE to requestCode) }.show(fm, TAG)
        }
    }
}
