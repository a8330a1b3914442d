/*
 * Suspends on getAppSettingsUseCase.fetchAppSettings() and performs no check of its own.
 */
package uk.zenmelin.feature.bookingFlow.home

internal suspend fun checkUserLoadedAppSettings(model: HomeViewModel) {
    model.getAppSettingsUseCase.fetchAppSettings()
}
