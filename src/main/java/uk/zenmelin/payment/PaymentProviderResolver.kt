/*
 * Declares PaymentProviderResolver, a class with no fields or methods.
 */
package uk.zenmelin.payment

class PaymentProviderResolver
