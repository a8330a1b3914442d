package uk.zenmelin.feature.map

import android.content.Context
import android.location.Geocoder
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale
import uk.zenmelin.old.domain.model.LocationType
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.repository.CompanyRepository
import uk.zenmelin.old.domain.repository.JourneyRepository

class MapViewModel(
    context: Context,
    private val companyRepository: CompanyRepository,
    private val journeyRepository: JourneyRepository
) : ViewModel() {
    private val _currentLocationChangedEvent = MutableLiveData<PointOfInterest>()
    val currentLocationChangedEvent: LiveData<PointOfInterest> = _currentLocationChangedEvent

    /** The earliest time a pre-booking may be for, in epoch milliseconds. */
    val prebookingTime: Long
        get() = System.currentTimeMillis() + companyRepository.minimumPreBookingTime

    internal val geocoder = Geocoder(context)

    /**
     * The map centre moved: the place there becomes the current location, with the geocoded
     * street and number in its extras, or its coordinates when it has no address.
     */
    fun onMapCentreChanged(centre: LatLng) {
        val (lat, lng) = centre.latitude to centre.longitude
        val address = try {
            geocoder.getFromLocation(lat, lng, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
        val text = address?.getAddressLine(0) ?: String.format(Locale.UK, "%.5f, %.5f", lat, lng)
        val place = PointOfInterest(null, null, text, lat, lng, LocationType.LOOKUP)
        place.location.extras = Bundle().apply {
            putString("ADDRESS", address?.thoroughfare ?: text)
            putString("STREET_NUMBER", address?.subThoroughfare)
        }
        journeyRepository.journey.currentLocation = place
        _currentLocationChangedEvent.value = place
    }
}
