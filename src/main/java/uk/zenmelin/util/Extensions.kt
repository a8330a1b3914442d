package uk.zenmelin.util

import android.view.View
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import uk.zenmelin.old.domain.model.LocationType
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.model.VehicleType
import uk.zenmelin.old.domain.model.journey.Journey

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@OptIn(ExperimentalContracts::class)
fun CharSequence?.isNotNullOrBlank(): Boolean {
    contract { returns(true) implies (this@isNotNullOrBlank != null) }
    return !isNullOrBlank()
}

/**
 * A known point of interest, as opposed to a place geocoded from the map pin.
 */
fun PointOfInterest.isSpecialPoi() = type != LocationType.LOOKUP

fun Journey.setCurrentAsPickup() {
    currentLocation?.let { pickup = it }
}

/**
 * The journey's vehicle type, or the first one when its key matches none.
 */
fun Journey.getVehicleType(types: List<VehicleType>): VehicleType =
    types.firstOrNull { it.key == vehicleTypeKey } ?: types.first()

val PointOfInterest.markerTitleShortened: String?
    get() = (name ?: address.substringBefore(',')).trim().ifEmpty { null }
