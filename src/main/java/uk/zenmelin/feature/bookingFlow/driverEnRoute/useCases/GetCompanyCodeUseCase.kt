/*
 * Declares GetCompanyCodeUseCase, a class with no members that the graph creates for
 * PaymentViewModel.
 */
package uk.zenmelin.feature.bookingFlow.driverEnRoute.useCases

class GetCompanyCodeUseCase
