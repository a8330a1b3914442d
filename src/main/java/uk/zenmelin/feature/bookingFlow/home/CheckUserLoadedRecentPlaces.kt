/*
 * Suspends on getMeUseCase.fetchRecentPlaces() and returns Unit, discarding any result.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedRecentPlaces(model: HomeViewModel) {
    model.getMeUseCase.fetchRecentPlaces()
}
