/*
 * The single GooglePay object, usable as an item in the payment-method list.
 */
package uk.zenmelin.feature.googlepay.model

import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodListItem

object GooglePay : PaymentMethodListItem
