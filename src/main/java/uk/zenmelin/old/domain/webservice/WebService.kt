/*
 * Declares the booking server's calls as suspend functions, so they must run in a coroutine. The
 * calls cover the user's data, the company and its region, places and drivers near a point, and
 * booking a journey. A booking goes through a price estimate and a pre-auth. A payment that must
 * be authenticated uses the Adyen calls, keyed by a payment id.
 */
package uk.zenmelin.old.domain.webservice

import com.adyen.checkout.components.model.payments.response.Action
import org.json.JSONObject
import uk.zenmelin.feature.preauth.PreAuthData
import uk.zenmelin.old.domain.model.Account
import uk.zenmelin.old.domain.model.AppSettings
import uk.zenmelin.old.domain.model.Card
import uk.zenmelin.old.domain.model.Driver
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.model.User
import uk.zenmelin.old.domain.model.company.Company
import uk.zenmelin.old.domain.model.company.CompanyRegion
import uk.zenmelin.old.domain.model.journey.Estimation
import uk.zenmelin.old.domain.model.journey.Journey

/**
 * The company's booking server. A call the server refuses throws RestApiError.
 */
interface WebService {
    suspend fun getUser(): User
    suspend fun getAccounts(): List<Account>
    suspend fun getCards(): List<Card>
    suspend fun getRewards(): Int
    suspend fun getRecentPlaces(): List<PointOfInterest>
    suspend fun getFavouritePlaces(): List<PointOfInterest>
    suspend fun getAppSettings(): AppSettings
    suspend fun getDefaultCompany(): Company
    suspend fun getCompanyRegion(companyId: Int): CompanyRegion
    suspend fun getSuggestedPlaces(lat: Double, lng: Double): List<PointOfInterest>
    suspend fun getDrivers(vehicleTypeKey: String?, lat: Double, lng: Double): List<Driver>
    suspend fun estimate(journey: Journey): Estimation
    /**
     * nonce may be null. The returned authDetails tells whether the card must be authenticated
     * before booking, and pending tells whether the server holds the pre-auth.
     */
    suspend fun createPreAuth(journey: Journey, nonce: String?): PreAuthData
    /**
     * Takes the Int id from PreAuthData, whereas Journey keeps preAuthId as a String.
     */
    suspend fun releasePreAuth(preAuthId: Int)
    /** Books the journey on its pre-auth; returns the driver's ETA in minutes. */
    suspend fun book(journey: Journey): Int
    /**
     * The same paymentId ties the action, the submitted details and a cancellation to one payment.
     */
    suspend fun getAdyenAction(paymentId: String): Action
    /** Returns whether the payment is deferred. */
    suspend fun submitAdyenDetails(paymentId: String, details: JSONObject): Boolean
    suspend fun cancelAdyenPayment(paymentId: String)
}
