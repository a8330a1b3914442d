/*
 * Suspends on getCompanyDefaultUseCase.fetchDefaultCompany() and returns Unit, discarding any
 * result.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedCompanyDefault(model: HomeViewModel) {
    model.getCompanyDefaultUseCase.fetchDefaultCompany()
}
