package uk.zenmelin.feature.preauth

import uk.zenmelin.payment.PaymentAuthDetails

/**
 * A pre-auth the server made. authDetails is set when the card must be authenticated first;
 * pending when the server holds it until a further authentication.
 */
data class PreAuthData(val id: Int, val amount: String, val authDetails: PaymentAuthDetails? = null, val pending: Boolean = false)
