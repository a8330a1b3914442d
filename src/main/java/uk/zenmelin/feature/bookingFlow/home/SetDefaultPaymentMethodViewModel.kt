/*
 * Copies the user's default payment method into the current journey's payment; when the journey
 * has no payment, nothing changes.
 */
package uk.zenmelin.feature.bookingFlow.home

import androidx.lifecycle.ViewModel
import uk.zenmelin.old.domain.repository.JourneyRepository
import uk.zenmelin.old.domain.repository.UserRepository

class SetDefaultPaymentMethodViewModel(
    private val userRepository: UserRepository,
    private val journeyRepository: JourneyRepository
) : ViewModel() {
    fun setDefaultPaymentMethod() {
        journeyRepository.journey.payment?.updateMethod(userRepository.defaultPaymentMethod)
    }
}
