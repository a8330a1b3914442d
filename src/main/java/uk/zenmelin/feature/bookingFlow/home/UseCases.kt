/*
 * These use cases load user, app-settings and company data from the WebService into the shared
 * repositories. Each suspend fetch awaits the server before storing. The region request uses the
 * stored company's id, so fetchDefaultCompany has to complete first.
 */
package uk.zenmelin.feature.bookingFlow.home

import android.content.Context
import com.stripe.android.PaymentConfiguration
import uk.zenmelin.old.domain.repository.AppDataRepository
import uk.zenmelin.old.domain.repository.CompanyRepository
import uk.zenmelin.old.domain.repository.UserRepository
import uk.zenmelin.old.domain.webservice.WebService

/**
 * Each fetch stores what the server sends where the screens read it.
 */
class MeUseCase(private val webService: WebService, private val userRepository: UserRepository) {
    /**
     * Also returns the fetched user to the caller.
     */
    suspend fun fetchUserDetails() = webService.getUser().also { userRepository.user = it }
    suspend fun fetchUserAccount() { userRepository.accounts = webService.getAccounts() }
    suspend fun fetchUserCards() { userRepository.cards = webService.getCards() }
    suspend fun fetchUserRewards() { userRepository.rewards = webService.getRewards() }
    suspend fun fetchRecentPlaces() { userRepository.recentPlaces = webService.getRecentPlaces() }
    suspend fun fetchFavouriteAccountPlaces() { userRepository.favouritePlaces = webService.getFavouritePlaces() }
}

class GetAppSettingsUseCase(private val webService: WebService, private val appDataRepository: AppDataRepository, private val context: Context) {
    /** Stripe's global configuration takes the publishable key the server sends. */
    suspend fun fetchAppSettings() {
        // Stripe's PaymentConfiguration is initialised before the settings are stored, and only
        // when the server sends a publishable key; a null key leaves the configuration as it was.
        appDataRepository.appSettings = webService.getAppSettings().also { s -> s.stripePublishableKey?.let { PaymentConfiguration.init(context, it) } }
    }
}

class GetCompanyDefaultUseCase(private val webService: WebService, private val companyRepository: CompanyRepository) {
    suspend fun fetchDefaultCompany() { companyRepository.company = webService.getDefaultCompany() }
}

class GetCompanyRegionUseCase(private val webService: WebService, private val companyRepository: CompanyRepository) {
    suspend fun fetchCompanyRegion() {
        companyRepository.region = webService.getCompanyRegion(companyRepository.company.id)
    }
}
