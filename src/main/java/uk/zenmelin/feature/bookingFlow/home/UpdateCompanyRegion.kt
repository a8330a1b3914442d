/*
 * Suspends on getCompanyRegionUseCase.fetchCompanyRegion() and returns Unit, discarding any
 * result.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun updateCompanyRegion(model: HomeViewModel) {
    model.getCompanyRegionUseCase.fetchCompanyRegion()
}
