/*
 * Unlike its siblings, the expression body returns whatever fetchUserDetails() yields.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedUser(model: HomeViewModel) = model.getMeUseCase.fetchUserDetails()
