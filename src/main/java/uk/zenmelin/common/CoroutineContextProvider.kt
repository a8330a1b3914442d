/*
 * Declares an empty CoroutineContextProvider class, which the graph passes to PaymentViewModel.
 */
package uk.zenmelin.common

class CoroutineContextProvider
