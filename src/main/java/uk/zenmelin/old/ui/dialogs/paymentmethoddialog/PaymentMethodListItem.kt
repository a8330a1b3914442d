/*
 * Serializable marker for payment dialog rows, with Cash and add-new singletons.
 */
package uk.zenmelin.old.ui.dialogs.paymentmethoddialog

import java.io.Serializable

interface PaymentMethodListItem : Serializable

object Cash : PaymentMethodListItem

object NewPaymentItem : PaymentMethodListItem
