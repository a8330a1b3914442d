/*
 * Parcelable authorisation details by provider: a Stripe client secret, an Adyen id with its
 * follow-up Action, or an unknown kind carrying nothing.
 */
package uk.zenmelin.payment

import android.os.Parcelable
import com.adyen.checkout.components.model.payments.response.Action
import kotlinx.parcelize.Parcelize

abstract class PaymentAuthDetails : Parcelable

@Parcelize
data class StripeAuthDetails(val clientSecret: String?) : PaymentAuthDetails()

@Parcelize
data class AdyenAuthDetails(val id: String?, val action: Action?) : PaymentAuthDetails()

@Parcelize
object UnknownPaymentAuthDetails : PaymentAuthDetails()
