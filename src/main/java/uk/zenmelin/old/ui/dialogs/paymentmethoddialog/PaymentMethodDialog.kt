/*
 * Shows PaymentMethodListItem rows in an AlertDialog and reports the tapped item to the parent
 * fragment. The list travels in the arguments as Serializable PaymentMethodDialogData, and label
 * turns each item into its row text.
 */
package uk.zenmelin.old.ui.dialogs.paymentmethoddialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.io.Serializable
import uk.zenmelin.R
import uk.zenmelin.feature.googlepay.model.GooglePay
import uk.zenmelin.old.domain.model.Account
import uk.zenmelin.old.domain.model.Card

class PaymentMethodDialogData(val items: List<PaymentMethodListItem>) : Serializable

interface PaymentMethodDialogCallback {
    fun onPaymentMethodSelected(paymentMethodListItem: PaymentMethodListItem)
}

/**
 * Cards show their last four digits and accounts their name; Cash and GooglePay match as
 * singletons, and any other item, NewPaymentItem included, gets the add-new label.
 */
fun PaymentMethodListItem.label(context: Context): String = when (this) {
    is Card -> context.getString(R.string.payment_card, lastFour)
    is Account -> name
    Cash -> context.getString(R.string.payment_cash)
    GooglePay -> context.getString(R.string.payment_googlePay)
    else -> context.getString(R.string.payment_new)
}

/**
 * Lists the payment methods; the one tapped goes to the parent fragment.
 */
class PaymentMethodDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = (requireArguments().getSerializable(DATA) as PaymentMethodDialogData).items
        // Labels are mapped in list order, so the tapped row's index also indexes items. A manager
        // that is not some fragment's child manager leaves parentFragment null, and the tap goes
        // unreported.
        return AlertDialog.Builder(requireContext())
            .setItems(items.map { it.label(requireContext()) }.toTypedArray()) { _, which ->
                (parentFragment as? PaymentMethodDialogCallback)?.onPaymentMethodSelected(items[which])
            }
            .create()
    }

    companion object {
        private const val DATA = "data"
        const val TAG = "PaymentMethodDialog"

        fun showDialog(fm: FragmentManager, data: PaymentMethodDialogData) {
            PaymentMethodDialog().apply { arguments = bundleOf(DATA to data) }.show(fm, TAG)
        }
    }
}
