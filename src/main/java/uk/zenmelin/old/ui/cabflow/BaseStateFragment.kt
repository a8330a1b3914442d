/*
 * Base for the booking-flow screens that share activity-scoped home, map-overlay and location view
 * models, so every sibling fragment sees the same state. The current journey is always read
 * through the static CabFragment instance, so helpers that edit it do nothing when no journey
 * exists. Address searches first check connectivity, then ask the home view model to open a
 * search; the actual activities are started only by the observers registered once the view is
 * created.
 */
package uk.zenmelin.old.ui.cabflow

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.gms.maps.model.LatLng
import uk.zenmelin.feature.addresssearch.SearchType
import uk.zenmelin.feature.bookingFlow.home.HomeViewModel
import uk.zenmelin.feature.bookingFlow.home.SetDefaultPaymentMethodViewModel
import uk.zenmelin.feature.journey.ViaAddressSearchActivity
import uk.zenmelin.old.domain.core.BaseFragment
import uk.zenmelin.old.domain.core.LocationViewModel
import uk.zenmelin.old.domain.model.VehicleType
import uk.zenmelin.old.domain.model.journey.Journey
import uk.zenmelin.old.domain.util.analyticsTracking.AnalyticsEvents
import uk.zenmelin.old.ui.cabflow.addresssearch.AddressSearchActivity
import uk.zenmelin.util.findTypedFragmentByTag

/**
 * Subclasses must keep calling super.onViewCreated, or the address-search observers are never
 * attached.
 */
abstract class BaseStateFragment : BaseFragment() {

    protected val homeViewModel by activityViewModels<HomeViewModel> { viewModelFactory }
    protected val mapOverlayViewModel by activityViewModels<MapOverlayViewModel> { viewModelFactory }
    protected val locationViewModel by activityViewModels<LocationViewModel> { viewModelFactory }
    /**
     * Scoped to this fragment rather than the activity, unlike the three view models above.
     */
    private val setDefaultPaymentMethodViewModel by viewModels<SetDefaultPaymentMethodViewModel> { viewModelFactory }

    private val vehicleTypes: List<VehicleType>
        get() = appDataRepository.vehicleTypeList

    protected val cabFragment: CabFragment
        get() = CabFragment.instance

    val journey: Journey?
        get() = cabFragment.currentJourney

    /**
     * Clearing the estimation on a null journey is a silent no-op.
     */
    fun invalidateCurrentEstimation() {
        journey?.estimation = null
    }

    /**
     * Besides returning the result, it pushes the connection state to the home view model on every
     * call. True if either the mobile or the wifi network reports connected.
     */
    open fun isNetworkAvailable(): Boolean {
        val conMgr = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfo != null && networkInfo.isConnected || netInfo != null && netInfo.isConnected) {
            homeViewModel.onConnectionStateChanged(true)
            return true
        }
        homeViewModel.onConnectionStateChanged(false)
        return false
    }

    protected fun isGpsEnabled(): Boolean {
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    // True when the fine location permission is denied.
    protected fun hasLocationPermission() =
        (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED)
                || (ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_DENIED)

     /**
      * Empty hook that subclasses override to show an ETA.
      */
     open fun updateFloatingEta(eta: Int) {}

    protected fun applyDefaultPaymentMethod() {
        setDefaultPaymentMethodViewModel.setDefaultPaymentMethod()
    }

    protected fun selectFirstVehicleType() {
        // An empty vehicle-type list sets the key to null rather than leaving it unchanged.
        journey?.vehicleTypeKey = vehicleTypes.firstOrNull()?.key
    }

    fun openAddressSearchActivity(
        searchType: SearchType,
        shouldResetJourney: Boolean = true
    ) {
        // With no network the request is dropped without any feedback from this method.
        if (isNetworkAvailable()) {
            homeViewModel.openAddressSearchActivity(searchType, shouldResetJourney)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeEvents()
    }

    private fun observeEvents() {
        // Pickup is the last known location, else the map fragment's centre. If both are null, no
        // screen opens and no analytics event is sent.
        homeViewModel.openBaseAddressSearchActivity.observe(viewLifecycleOwner) { (searchType, fastTrack) ->
            val pickup = locationViewModel.lastKnownLocation
                ?.let { LatLng(it.lat, it.lng) }
                ?: findTypedFragmentByTag<MapFragment>(parentFragmentManager, MapFragment.TAG)?.mapCenter

            pickup?.let {
                analyticsController.sendEventToFirebase(AnalyticsEvents.OPEN_ADDRESS_PAGE)
                startActivity(AddressSearchActivity.getIntent(requireActivity(), it, searchType, fastTrack))
            }
        }

        // Same pickup fallback as above, plus the journey's pickup time, which may be null.
        homeViewModel.openViaAddressSearchActivity.observe(viewLifecycleOwner) {
            val pickup = locationViewModel.lastKnownLocation
                ?.let { LatLng(it.lat, it.lng) }
                ?: findTypedFragmentByTag<MapFragment>(parentFragmentManager, MapFragment.TAG)?.mapCenter

            pickup?.let {
                analyticsController.sendEventToFirebase(AnalyticsEvents.OPEN_ADDRESS_PAGE)
                startActivity(
                    Intent(requireContext(), ViaAddressSearchActivity::class.java).apply {
                        putExtras(ViaAddressSearchActivity.createExtras(it, journey?.pickupAt))
                    }
                )
            }
        }
    }

    fun openDialerScreen(number: String) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        // Uri.fromParts encodes the number as the scheme-specific part.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.fromParts("tel", number, null)
        startActivity(intent)
    }

    protected fun selectDefaultVehicleType() {
        // If no vehicle type has this key, the journey's current vehicle type is left unchanged.
        vehicleTypes.find { it.key == "g9" }?.let {
            journey?.vehicleTypeKey = it.key
        }
    }

}
