/*
 * Mutable state of the journey being booked: pickup, destination, price estimate, payment, timing
 * and ETA. Callers set the fields directly. CabFragment picks its screen from state, destination
 * and bookingType.
 */
package uk.zenmelin.old.domain.model.journey

import java.util.Date
import uk.zenmelin.old.domain.model.BookingType
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodListItem

enum class JourneyState { CHOOSE_PICKUP, DRIVER_ENROUTE }

class Estimation(val price: String)

class Payment {
    var method: PaymentMethodListItem? = null

    fun updateMethod(item: PaymentMethodListItem) {
        method = item
    }
}

class Journey {
    var state = JourneyState.CHOOSE_PICKUP
    var currentLocation: PointOfInterest? = null
    var pickup: PointOfInterest? = null
    var destination: PointOfInterest? = null
    var estimation: Estimation? = null
    var vehicleTypeKey: String? = null
    var pickupAt: Date? = null
    var pickupShortened = false
    var bookingType: BookingType? = null
    var eta: Int? = null
    var notes: String? = null
    var driverNotes: String? = null
    /**
     * Declared nullable, but it is a val created with the journey, so it is never null here; only
     * its method changes.
     */
    val payment: Payment? = Payment()
    /**
     * A String here, while releasePreAuth takes an Int id.
     */
    var preAuthId: String? = null

    fun updateNotes(notes: String?) {
        this.notes = notes
    }
}
