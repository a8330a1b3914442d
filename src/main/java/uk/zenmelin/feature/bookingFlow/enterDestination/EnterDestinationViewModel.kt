/*
 * Backs the destination screen. It fills one suggestions list either from the user's stored
 * favourite and recent places or from the server's places near the current location. A tapped
 * suggestion becomes either an add/edit-favourite event or the journey's new destination. The
 * journey is read and changed through the shared JourneyRepository, and user and company data come
 * from their repositories.
 */
package uk.zenmelin.feature.bookingFlow.enterDestination

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import uk.zenmelin.old.domain.model.DeliveryButtonAction
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.repository.CompanyRepository
import uk.zenmelin.old.domain.repository.JourneyRepository
import uk.zenmelin.old.domain.repository.UserRepository
import uk.zenmelin.old.domain.webservice.WebService
import uk.zenmelin.util.setCurrentAsPickup

class EnterDestinationViewModel(
    private val webService: WebService,
    private val userRepository: UserRepository,
    private val companyRepository: CompanyRepository,
    private val journeyRepository: JourneyRepository
) : ViewModel() {
    /**
     * Both refreshLocalSuggestedPlaces and fetchSuggestedPlaces write here, so the list shows
     * whichever value was set last.
     */
    val suggestedPlacesData = MutableLiveData<List<PointOfInterest>>()
    val suggestedPlacesError = MutableLiveData<Throwable>()
    /** A favourite that has no address yet, with the place at the pin to take it from. */
    val openAddEditFavoritePlaceEvent = MutableLiveData<Pair<PointOfInterest, PointOfInterest?>>()
    val openDeliveryEvent = MutableLiveData<Pair<DeliveryButtonAction, String?>>()

    /**
     * A getter, so each use reads the repository's current journey rather than one captured at
     * construction.
     */
    private val journey get() = journeyRepository.journey

    /** The user's favourite and recent places, as loaded. */
    fun refreshLocalSuggestedPlaces() {
        // Favourites come first, and distinctBy keeps the first entry for each id, so a place that
        // is both a favourite and recent appears once, as the favourite. For example, favourites
        // [A(1)] and recents [B(2), A(1)] give [A, B].
        suggestedPlacesData.value = (userRepository.favouritePlaces + userRepository.recentPlaces).distinctBy { it.id }
    }

    /** The server's suggestions near the current location. */
    fun fetchSuggestedPlaces() {
        // Without a current location no request is made and neither LiveData changes.
        val location = journey.currentLocation ?: return
        viewModelScope.launch {
            try {
                suggestedPlacesData.value = webService.getSuggestedPlaces(location.lat, location.lng)
            } catch (e: Exception) {
                suggestedPlacesError.value = e
            }
        }
    }

    fun onSuggestedPlaceClicked(poi: PointOfInterest) {
        // A favourite with a blank address can't serve as a destination yet, so the add/edit
        // screen is opened with the current location, which may be null.
        if (poi.isFavorite && poi.address.isBlank()) {
            openAddEditFavoritePlaceEvent.value = poi to journey.currentLocation
        } else {
            // The current location becomes the pickup before the destination is set, and changed()
            // is called only once both are in place.
            journey.setCurrentAsPickup()
            journey.destination = poi
            journeyRepository.changed()
        }
    }

    fun onDeliveryButtonClicked() {
        // Nothing is posted when there is no company or it has no delivery button settings; the
        // url half of the pair may be null.
        companyRepository.company?.deliveryButtonSettings?.let { openDeliveryEvent.value = it.action to it.url }
    }
}
