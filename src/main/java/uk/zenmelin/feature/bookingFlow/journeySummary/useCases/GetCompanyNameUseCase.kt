/*
 * Declares GetCompanyNameUseCase, a class with no members that the graph creates for
 * PaymentViewModel.
 */
package uk.zenmelin.feature.bookingFlow.journeySummary.useCases

class GetCompanyNameUseCase
