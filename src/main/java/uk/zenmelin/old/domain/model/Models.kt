/*
 * Plain data types for vehicle types, booking kinds, cards, accounts, the user, app settings and
 * nearby drivers. Card also works out from its expiry text whether it has expired.
 */
package uk.zenmelin.old.domain.model

import androidx.annotation.DrawableRes
import java.io.Serializable
import java.util.Calendar
import uk.zenmelin.R
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodListItem

enum class BookingType { ASAP, PRE_BOOKING }

enum class DeliveryButtonAction { DELIVER, WEB_APP }

data class VehicleType(val id: Int, val key: String?, val title: String, val sliderImageUrl: String? = null) {
    /**
     * Every vehicle type gets this same drawable, whatever its key.
     */
    @DrawableRes
    val drawableId: Int = R.drawable.car4_seats
}

/**
 * expiry is "MM/yy"; the card is valid until the end of that month.
 */
data class Card(val id: Int, val lastFour: String, val expiry: String, val holder: String, val isDefault: Boolean = false) :
    PaymentMethodListItem, Serializable {
    /**
     * Reads the two-digit year as 20yy and compares it first, then the month. Calendar months are
     * zero-based, hence the +1. For example, expiry 03/30 is valid in month 3 of 2030 and expired
     * in month 4.
     */
    fun isExpired(now: Calendar = Calendar.getInstance()): Boolean {
        // Throws if either part is not a number or if there is no slash. AddCardActivity checks
        // the MM/yy format before calling this.
        val (month, year) = expiry.split("/").map { it.trim().toInt() }
        return 2000 + year < now.get(Calendar.YEAR) ||
                (2000 + year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1)
    }
}

data class Account(val id: Int, val name: String) : PaymentMethodListItem, Serializable

data class User(val id: Int, val name: String, val lastPaymentFailed: Boolean = false)

data class AppSettings(val vehicleTypes: List<VehicleType>, val stripePublishableKey: String?, val adyenClientKey: String)

data class Driver(val id: Int, val vehicleTypeKey: String, val lat: Double, val lng: Double, val etaMinutes: Int)
