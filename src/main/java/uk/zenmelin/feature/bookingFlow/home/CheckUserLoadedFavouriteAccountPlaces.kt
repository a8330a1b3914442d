/*
 * Suspends on getMeUseCase.fetchFavouriteAccountPlaces() and returns Unit, discarding any result.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedFavouriteAccountPlaces(model: HomeViewModel) {
    model.getMeUseCase.fetchFavouriteAccountPlaces()
}
