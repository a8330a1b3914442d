/*
 * Declares GooglePayHelper, which PaymentModule's provider builds from a PaymentsClient and
 * PaymentUtils.
 */
package uk.zenmelin.feature.googlepay

import com.google.android.gms.wallet.PaymentsClient

class GooglePayHelper(paymentsClient: PaymentsClient, paymentUtils: PaymentUtils)
