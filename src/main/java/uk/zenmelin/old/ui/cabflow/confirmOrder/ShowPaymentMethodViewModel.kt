/*
 * Derives, on every read, the payment dialog's rows and the last-payment-failed flag from
 * UserRepository's current user, cards and accounts.
 */
package uk.zenmelin.old.ui.cabflow.confirmOrder

import androidx.lifecycle.ViewModel
import uk.zenmelin.feature.googlepay.model.GooglePay
import uk.zenmelin.old.domain.repository.UserRepository
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.Cash
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.NewPaymentItem
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodDialogData

class ShowPaymentMethodViewModel(private val userRepository: UserRepository) : ViewModel() {
    /**
     * Rows run cards, then accounts, then Cash, GooglePay and the add-new item, so dialog indices
     * follow that order.
     */
    val paymentMethodDialogData
        get() = PaymentMethodDialogData(userRepository.cards + userRepository.accounts + listOf(Cash, GooglePay, NewPaymentItem))

    val lastPaymentFailed
        get() = userRepository.user?.lastPaymentFailed == true
}
