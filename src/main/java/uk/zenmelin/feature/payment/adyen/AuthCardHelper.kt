/*
 * Declares AuthCardHelper, a class with no members that the graph creates for PaymentViewModel.
 */
package uk.zenmelin.feature.payment.adyen

class AuthCardHelper
