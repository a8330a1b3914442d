/*
 * Declares PaymentUtils, an empty class the graph creates once for GooglePayHelper.
 */
package uk.zenmelin.feature.googlepay

class PaymentUtils
