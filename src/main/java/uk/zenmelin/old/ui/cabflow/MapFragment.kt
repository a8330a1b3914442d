/*
 * Keeps the shared map centre in LocationViewModel and feeds every change of it to the map and
 * home view models. It pads the view by the home screen's bottom layout height and writes the
 * overlay's address and ETA as text. A starting centre is set only when none is known, so a
 * recreated view keeps the last position. The fragment also marks the activity's map as loaded.
 */
package uk.zenmelin.old.ui.cabflow

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.google.android.gms.maps.model.LatLng
import uk.zenmelin.R
import uk.zenmelin.feature.bookingFlow.home.HomeViewModel
import uk.zenmelin.feature.map.MapViewModel
import uk.zenmelin.old.domain.core.BaseFragment
import uk.zenmelin.old.domain.core.LocationViewModel
import uk.zenmelin.old.ui.navigationdrawer.HomeActivity

/**
 * The map, reduced to its camera centre (the pin) and the overlay text; no map is drawn.
 */
class MapFragment : BaseFragment() {
    override val layoutResourceId = R.layout.fragment_map
    private val homeViewModel by activityViewModels<HomeViewModel> { viewModelFactory }
    private val mapViewModel by activityViewModels<MapViewModel> { viewModelFactory }
    private val locationViewModel by activityViewModels<LocationViewModel> { viewModelFactory }
    private val mapOverlayViewModel by activityViewModels<MapOverlayViewModel> { viewModelFactory }

    val mapCenter: LatLng?
        get() = locationViewModel.mapCentre.value

    /**
     * Example for the region fallback: south 51, north 52, west -1, east 0 gives 51.5, -0.5. With
     * no device location and no region, the centre stays unset.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The camera starts at the device's location, else over the company's region.
        if (mapCenter == null) {
            (locationViewModel.lastKnownLocation?.let { LatLng(it.lat, it.lng) }
                ?: companyRepository.region?.run { LatLng((south + north) / 2, (west + east) / 2) })
                ?.let { locationViewModel.mapCentre.value = it }
        }
        (requireActivity() as HomeActivity).mapLoaded = true

        // LiveData delivers a value that is already set when observing starts, so both view models
        // also receive the starting centre.
        locationViewModel.mapCentre.observe(viewLifecycleOwner) {
            mapViewModel.onMapCentreChanged(it)
            homeViewModel.onMapCentreChanged(it)
        }
        // Bottom padding keeps the map's content clear of the bottom layout as its height changes.
        homeViewModel.bottomLayoutHeight.observe(viewLifecycleOwner) { view.setPadding(0, 0, 0, it) }

        val overlay = view.findViewById<TextView>(R.id.mapOverlayTv)
        // One handler serves both sources and rebuilds the whole text, so either change shows the
        // latest address and ETA together. Null parts are dropped and the rest are joined one per
        // line; for example, with no ETA yet only the address shows.
        val show = { _: Any ->
            overlay.text = listOfNotNull(
                mapOverlayViewModel.address.value,
                mapOverlayViewModel.eta.value?.let { (text, minutes) -> getString(text, minutes) }
            ).joinToString("\n")
        }
        mapOverlayViewModel.address.observe(viewLifecycleOwner, show)
        mapOverlayViewModel.eta.observe(viewLifecycleOwner, show)
    }

    companion object {
        const val TAG = "MapFragment"
    }
}
