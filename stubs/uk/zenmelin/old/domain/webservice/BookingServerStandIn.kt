/*
 * Stand-in for the company's booking server, which can't be had here: an in-memory server behind
 * the app's WebService interface. It answers from the seed state below and from the request, and
 * refuses with RestApiError where the server would. Tests may change the seed state.
 */
package uk.zenmelin.old.domain.webservice

import android.location.Location
import com.adyen.checkout.components.model.payments.response.Action
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import uk.zenmelin.feature.preauth.PreAuthData
import uk.zenmelin.old.domain.model.Account
import uk.zenmelin.old.domain.model.AppSettings
import uk.zenmelin.old.domain.model.Card
import uk.zenmelin.old.domain.model.DeliveryButtonAction
import uk.zenmelin.old.domain.model.Driver
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.model.User
import uk.zenmelin.old.domain.model.VehicleType
import uk.zenmelin.old.domain.model.company.Company
import uk.zenmelin.old.domain.model.company.CompanyRegion
import uk.zenmelin.old.domain.model.company.DeliveryButtonSettings
import uk.zenmelin.old.domain.model.journey.Estimation
import uk.zenmelin.old.domain.model.journey.Journey
import uk.zenmelin.payment.AdyenAuthDetails

class BookingServerStandIn : WebService {
    /** When set, every call is refused as from an expired session. */
    var sessionExpired = false
    var user = User(1, "Sam Taylor")
    var accounts = listOf(Account(11, "Acme Ltd"))
    var cards = listOf(
        Card(21, "4242", "12/30", "Sam Taylor", isDefault = true),
        Card(22, "0005", "01/20", "Sam Taylor"),
        Card(23, "3155", "12/30", "Sam Taylor")
    )
    /** Cards whose pre-auths need 3-D Secure; those in cardsDeferred are then settled later. */
    var cardsRequiringAuth = mutableSetOf(23)
    var cardsDeferred = mutableSetOf<Int>()
    var rewards = 120
    var recentPlaces = listOf(
        PointOfInterest(201, "British Museum", "Great Russell St, London", 51.5194, -0.1270),
        PointOfInterest(202, "King's Cross", "Euston Rd, London", 51.5308, -0.1238)
    )
    var favouritePlaces = listOf(
        PointOfInterest(101, "Home", "12 Baker St, London", 51.5207, -0.1576, isFavorite = true, notes = "Blue door"),
        PointOfInterest(102, "Work", "", 0.0, 0.0, isFavorite = true)
    )
    var appSettings = AppSettings(
        listOf(VehicleType(1, "s", "Saloon"), VehicleType(2, "m6", "Minibus", "https://img.example/minibus.png"), VehicleType(3, "g9", "Delivery")),
        "pk_test_zenmelinStandIn",
        "live_ZENMELINSTANDIN0CLIENT0KEY000000"
    )
    var company = Company(
        7, "Zenmelin Cars", TimeZone.getTimeZone("Europe/London"), 30,
        blockedBookings = false, cardBookingsEnabled = true,
        deliveryButtonSettings = DeliveryButtonSettings(true, "Groceries", DeliveryButtonAction.DELIVER, "https://shop.example/"),
        configs = Company.Configs(Company.General("+44 20 7946 0000"))
    )
    var region = CompanyRegion(51.28, -0.51, 51.69, 0.33)
    var drivers = listOf(
        Driver(1, "s", 51.5081, -0.1281, 0), Driver(2, "s", 51.5155, -0.1420, 0),
        Driver(3, "m6", 51.5300, -0.1200, 0), Driver(4, "g9", 51.5010, -0.1250, 0)
    )

    private class PreAuth(val data: PreAuthData, val journey: Journey, var authorised: Boolean)

    private val preAuths = mutableMapOf<Int, PreAuth>()
    private val adyenActions = mutableMapOf<String, Action>()
    private var nextId = 1000

    private inline fun <T> answer(block: () -> T): T {
        if (sessionExpired) throw RestApiError(401, "Session expired")
        return block()
    }

    override suspend fun getUser() = answer { user }
    override suspend fun getAccounts() = answer { accounts }
    override suspend fun getCards() = answer { cards }
    override suspend fun getRewards() = answer { rewards }
    override suspend fun getRecentPlaces() = answer { recentPlaces }
    override suspend fun getFavouritePlaces() = answer { favouritePlaces }
    override suspend fun getAppSettings() = answer { appSettings }
    override suspend fun getDefaultCompany() = answer { company }

    override suspend fun getCompanyRegion(companyId: Int) = answer {
        if (companyId != company.id) throw RestApiError(404, "No company $companyId")
        region
    }

    /** Known places with an address within 20 km, nearest first. */
    override suspend fun getSuggestedPlaces(lat: Double, lng: Double) = answer {
        (favouritePlaces + recentPlaces).filter { it.address.isNotBlank() && km(lat, lng, it.lat, it.lng) <= 20 }
            .sortedBy { km(lat, lng, it.lat, it.lng) }
    }

    /** Drivers of the type (any type for null) within 10 km, with their ETA at 30 km/h. */
    override suspend fun getDrivers(vehicleTypeKey: String?, lat: Double, lng: Double) = answer {
        drivers.filter { (vehicleTypeKey == null || it.vehicleTypeKey == vehicleTypeKey) && km(lat, lng, it.lat, it.lng) <= 10 }
            .map { it.copy(etaMinutes = maxOf(1, Math.ceil(km(lat, lng, it.lat, it.lng) * 2).toInt())) }
            .sortedBy { it.etaMinutes }
    }

    /** £3.00 plus £1.50 a kilometre. */
    override suspend fun estimate(journey: Journey) = answer {
        val from = journey.pickup ?: throw RestApiError(400, "No pickup")
        val to = journey.destination ?: throw RestApiError(400, "No destination")
        Estimation(String.format(Locale.UK, "£%.2f", 3 + 1.5 * km(from.lat, from.lng, to.lat, to.lng)))
    }

    override suspend fun createPreAuth(journey: Journey, nonce: String?) = answer {
        val card = journey.payment?.method as? Card
        if (card != null && card.isExpired()) throw RestApiError(402, "Card expired")
        if (card != null && !company.cardBookingsEnabled) throw RestApiError(403, "Card bookings disabled")
        val id = nextId++
        val amount = estimate(journey).price
        val needsAuth = card != null && card.id in cardsRequiringAuth && nonce == null
        val details = if (needsAuth) {
            val paymentId = "PA-$id"
            adyenActions[paymentId] = Action.SERIALIZER.deserialize(
                JSONObject().put("type", "redirect").put("paymentMethodType", "scheme").put("method", "GET")
                    .put("paymentData", "pd-$id").put("url", "https://auth.example/3ds?payment=$paymentId")
            )
            AdyenAuthDetails(paymentId, adyenActions[paymentId])
        } else null
        val data = PreAuthData(id, amount, details, pending = card != null && card.id in cardsDeferred)
        preAuths[id] = PreAuth(data, journey, authorised = !needsAuth)
        data
    }

    override suspend fun releasePreAuth(preAuthId: Int) = answer {
        preAuths.remove(preAuthId) ?: throw RestApiError(404, "No pre-auth $preAuthId")
        Unit
    }

    /** Books on an authorised pre-auth with the nearest free driver of the journey's type. */
    override suspend fun book(journey: Journey) = answer {
        val preAuth = journey.preAuthId?.toIntOrNull()?.let { preAuths[it] } ?: throw RestApiError(400, "No pre-auth")
        if (!preAuth.authorised) throw RestApiError(402, "Payment not authenticated")
        val pickup = journey.pickup ?: throw RestApiError(400, "No pickup")
        drivers.filter { it.vehicleTypeKey == journey.vehicleTypeKey && km(pickup.lat, pickup.lng, it.lat, it.lng) <= 10 }
            .minOfOrNull { maxOf(1, Math.ceil(km(pickup.lat, pickup.lng, it.lat, it.lng) * 2).toInt()) }
            ?: throw RestApiError(409, "No drivers available")
    }

    override suspend fun getAdyenAction(paymentId: String) = answer {
        adyenActions[paymentId] ?: throw RestApiError(404, "No payment $paymentId")
    }

    /** Authorises the payment's pre-auth; the answer says whether settling is deferred. */
    override suspend fun submitAdyenDetails(paymentId: String, details: JSONObject) = answer {
        adyenActions.remove(paymentId) ?: throw RestApiError(404, "No payment $paymentId")
        if (details.length() == 0) throw RestApiError(422, "No authentication details")
        val preAuth = preAuths.getValue(paymentId.removePrefix("PA-").toInt())
        preAuth.authorised = true
        preAuth.data.pending
    }

    override suspend fun cancelAdyenPayment(paymentId: String) = answer {
        adyenActions.remove(paymentId) ?: throw RestApiError(404, "No payment $paymentId")
        preAuths.remove(paymentId.removePrefix("PA-").toInt())
        Unit
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val result = FloatArray(1)
        Location.distanceBetween(lat1, lng1, lat2, lng2, result)
        return result[0] / 1000.0
    }
}
