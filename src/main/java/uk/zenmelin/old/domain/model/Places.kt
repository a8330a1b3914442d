package uk.zenmelin.old.domain.model

import android.location.Location
import java.io.Serializable

enum class LocationType { LOOKUP, POI }

/**
 * A place: a known point of interest (favourite, recent, suggested) or a LOOKUP, the place the
 * map pin was geocoded to. The Location's extras carry the geocoded ADDRESS and STREET_NUMBER.
 */
data class PointOfInterest(
    val id: Int?,
    val name: String?,
    val address: String,
    val lat: Double,
    val lng: Double,
    val type: LocationType = LocationType.POI,
    val isFavorite: Boolean = false,
    val notes: String? = null
) : Serializable {
    @Transient
    private var androidLocation: Location? = null

    val location: Location
        get() = androidLocation ?: Location(type.name).apply {
            latitude = lat
            longitude = lng
        }.also { androidLocation = it }
}
