package uk.zenmelin.old.domain.core

import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng

class LocationViewModel(private val context: Context) : ViewModel() {
    class DeviceLocation(val lat: Double, val lng: Double)

    /** The device's last known location; null when none is known or it may not be read. */
    val lastKnownLocation: DeviceLocation?
        get() = try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            (manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
                ?.let { DeviceLocation(it.latitude, it.longitude) }
        } catch (e: SecurityException) {
            null
        }

    /** The centre of the map's camera. */
    val mapCentre = MutableLiveData<LatLng>()

    /** Whether the map is centred on the device's location. */
    val goToCurrentLocationVisible: LiveData<Boolean> = Transformations.map(mapCentre) { centre ->
        lastKnownLocation?.let { LatLng(it.lat, it.lng) == centre } ?: false
    }

    fun goToCurrentLocation() {
        lastKnownLocation?.let { mapCentre.value = LatLng(it.lat, it.lng) }
    }
}
