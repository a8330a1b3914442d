/*
 * Declares LeaveAccountUseCase, a class with no members that the graph creates for
 * PaymentViewModel.
 */
package uk.zenmelin.feature.payment.accounts.myaccounts.useCases

class LeaveAccountUseCase
