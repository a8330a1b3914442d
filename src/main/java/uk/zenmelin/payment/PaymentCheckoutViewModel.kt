/*
 * Turns Stripe auth details into a StripeCheckout event that pairs the app settings' publishable
 * key with the client secret, or into an error event when either is missing. Other detail kinds
 * set neither event.
 */
package uk.zenmelin.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import uk.zenmelin.old.domain.repository.AppDataRepository

class StripeCheckout(val publicKey: String, val clientSecret: String)

class PaymentCheckoutViewModel(private val appDataRepository: AppDataRepository) : ViewModel() {
    val stripeCheckoutEvent = MutableLiveData<StripeCheckout>()
    val paymentCheckoutErrorEvent = MutableLiveData<Throwable>()

    fun initializePayment(details: PaymentAuthDetails) {
        if (details !is StripeAuthDetails) return
        val key = appDataRepository.appSettings?.stripePublishableKey
        val secret = details.clientSecret
        // Blank counts as missing, and the contract of isNullOrBlank lets both values pass as
        // non-null String in the else branch.
        if (key.isNullOrBlank() || secret.isNullOrBlank()) {
            paymentCheckoutErrorEvent.value = IllegalStateException("Missing Stripe key or client secret")
        } else {
            stripeCheckoutEvent.value = StripeCheckout(key, secret)
        }
    }
}
