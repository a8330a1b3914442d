/*
 * Suspends on getMeUseCase.fetchUserAccount() and performs no check of its own.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedAccount(model: HomeViewModel) {
    model.getMeUseCase.fetchUserAccount()
}
