/*
 * Suspends on getMeUseCase.fetchUserCards() and returns Unit, discarding any result.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedCards(model: HomeViewModel) {
    model.getMeUseCase.fetchUserCards()
}
