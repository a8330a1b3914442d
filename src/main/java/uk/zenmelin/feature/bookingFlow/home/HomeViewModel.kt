/*
 * Runs the home map screen. On creation it awaits a fixed sequence of loaders for the user's data,
 * the settings, the company and its region, then asks the screen to refresh suggestions. After
 * that, each move of the map centre or change of vehicle type fetches nearby drivers and publishes
 * a MapDataEntity. That entity gives company coverage, car availability and the shortest ETA at
 * the centre. One-off navigation requests use LiveEvent so a re-subscribing observer doesn't
 * repeat them. Journey and company state is read from the shared repositories.
 */
package uk.zenmelin.feature.bookingFlow.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.launch
import timber.log.Timber
import uk.zenmelin.feature.addresssearch.SearchType
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.model.VehicleType
import uk.zenmelin.old.domain.model.company.DeliveryButtonSettings
import uk.zenmelin.old.domain.model.journey.JourneyState
import uk.zenmelin.old.domain.repository.AppDataRepository
import uk.zenmelin.old.domain.repository.CompanyRepository
import uk.zenmelin.old.domain.repository.JourneyRepository
import uk.zenmelin.old.domain.webservice.WebService

/**
 * What the map pin's place offers: the company's cover and bookings, and the nearest car's ETA
 * in minutes (null when no car is near).
 */
class MapDataEntity(
    val blockedBookings: Boolean,
    val isCompanyUnavailable: Boolean,
    val isVehicleUnavailable: Boolean,
    val minBookingEta: Int?,
    val deliveryButtonSettings: DeliveryButtonSettings
) {
    /**
     * Ignores blockedBookings: this is true when the centre is outside the company's region or no
     * car was found.
     */
    fun shouldBlockButtons() = isCompanyUnavailable || isVehicleUnavailable
}

/** A LiveData whose value reaches only observers active when it is set, not later ones. */
class LiveEvent<T> : MutableLiveData<T>() {
    /**
     * Raised by every setValue and cleared by the first wrapped observer that receives the value,
     * so a second or re-subscribing observer does not get it again.
     */
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { if (pending) { pending = false; observer.onChanged(it) } }

    override fun setValue(value: T?) {
        // The flag is raised before super.setValue because super dispatches to active observers at
        // once, and the wrapper checks the flag there.
        pending = true
        super.setValue(value)
    }
}

class HomeViewModel(
    val getMeUseCase: MeUseCase,
    val getAppSettingsUseCase: GetAppSettingsUseCase,
    val getCompanyDefaultUseCase: GetCompanyDefaultUseCase,
    val getCompanyRegionUseCase: GetCompanyRegionUseCase,
    private val webService: WebService,
    appDataRepository: AppDataRepository,
    private val companyRepository: CompanyRepository,
    private val journeyRepository: JourneyRepository
) : ViewModel() {
    val journeyData = journeyRepository.journeyData
    val openBaseAddressSearchActivity = LiveEvent<Pair<SearchType, Boolean>>()
    val openViaAddressSearchActivity = LiveEvent<Unit>()
    val refreshSuggestedPlacesEvent = MutableLiveData<Unit>()
    val markerPressedEvent = MutableLiveData<PointOfInterest>()
    val mapDataUpdatedEvent = MutableLiveData<MapDataEntity>()
    val bottomLayoutHeight = MutableLiveData<Int>()
    var isConnected = true
        private set
    /**
     * 1 while the journey's state is DRIVER_ENROUTE, otherwise 0.
     */
    val bookingsCount get() = if (journeyRepository.journey.state == JourneyState.DRIVER_ENROUTE) 1 else 0
    private var mapCentre: LatLng? = null

    init {
        viewModelScope.launch {
            try {
                // Each loader is awaited before the next starts, in this order, so later ones can
                // rely on what earlier ones stored. The first exception skips the remaining
                // loaders and the refresh event, and is only logged.
                listOf<suspend (HomeViewModel) -> Any?>(
                    ::checkUserLoadedUser, ::checkUserLoadedAccount, ::checkUserLoadedCards, ::checkUserLoadedRewards,
                    ::checkUserLoadedRecentPlaces, ::checkUserLoadedFavouriteAccountPlaces, ::checkUserLoadedAppSettings,
                    ::checkUserLoadedCompanyDefault, ::updateCompanyRegion
                ).forEach { it(this@HomeViewModel) }
                refreshSuggestedPlacesEvent.value = Unit
            } catch (e: Exception) {
                Timber.e(e, "Loading the user's data failed")
            }
        }
    }

    /** Back online after being offline, the suggestions are fetched again. */
    fun onConnectionStateChanged(connected: Boolean) {
        // Fires only on a change from offline to online: starting from true, calls with false then
        // true trigger one refresh, while repeated true calls trigger none.
        if (connected && !isConnected) refreshSuggestedPlacesEvent.value = Unit
        isConnected = connected
    }

    fun openAddressSearchActivity(searchType: SearchType, shouldResetJourney: Boolean) {
        openBaseAddressSearchActivity.value = searchType to shouldResetJourney
    }

    fun openViaAddressSearchActivity() {
        openViaAddressSearchActivity.value = Unit
    }

    fun onBottomLayoutHeightChanged(height: Int, state: JourneyState) {
        bottomLayoutHeight.value = height
    }

    /** A marker on the map was pressed: its place becomes the current location. */
    fun onMarkerPressed(poi: PointOfInterest) {
        // The journey is updated before the event is posted, so observers that read the journey
        // see the new place.
        journeyRepository.journey.currentLocation = poi
        markerPressedEvent.value = poi
    }

    fun onMapCentreChanged(centre: LatLng) {
        mapCentre = centre
        updateMapData(journeyRepository.journey.vehicleTypeKey)
    }

    fun updateDrivers(vehicleType: VehicleType) = updateMapData(vehicleType.key)

    private fun updateMapData(vehicleTypeKey: String?) {
        // Nothing is fetched until a map centre has been seen and the company is loaded; such a
        // call is dropped, not queued.
        val centre = mapCentre ?: return
        val company = companyRepository.company ?: return
        viewModelScope.launch {
            try {
                val drivers = webService.getDrivers(vehicleTypeKey, centre.latitude, centre.longitude)
                // With cars whose ETAs are 7 and 4 minutes, minBookingEta is 4 and
                // isVehicleUnavailable is false; with no cars they are null and true. The company
                // counts as unavailable when no region is loaded or the region doesn't contain the
                // centre.
                mapDataUpdatedEvent.value = MapDataEntity(
                    company.blockedBookings,
                    companyRepository.region?.contains(centre.latitude, centre.longitude) != true,
                    drivers.isEmpty(),
                    drivers.minOfOrNull { it.etaMinutes },
                    company.deliveryButtonSettings
                )
            } catch (e: Exception) {
                // A failed driver fetch leaves the last published map data as it was.
                Timber.e(e, "Loading the drivers failed")
            }
        }
    }
}
