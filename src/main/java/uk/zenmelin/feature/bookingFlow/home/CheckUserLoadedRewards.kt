/*
 * Suspends on getMeUseCase.fetchUserRewards() and returns Unit, discarding any result.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedRewards(model: HomeViewModel) {
    model.getMeUseCase.fetchUserRewards()
}
