package uk.zenmelin.feature.payment.adyen.network

import android.content.Context
import com.google.android.gms.wallet.PaymentsClient
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import uk.zenmelin.feature.googlepay.GooglePayHelper
import uk.zenmelin.feature.googlepay.PaymentUtils

abstract class PaymentModule {
    companion object Provider {
        /** The publishable key is the one PaymentConfiguration was initialised with when the app settings arrived. */
        @JvmStatic
        fun provideStripe(context: Context): Stripe = Stripe(context, PaymentConfiguration.getInstance(context).publishableKey)

        @JvmStatic
        fun provideGooglePayHelper(paymentsClient: PaymentsClient, paymentUtils: PaymentUtils) = GooglePayHelper(paymentsClient, paymentUtils)
    }
}
