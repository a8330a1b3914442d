/*
 * Drives the destination-entry step of a map-based booking screen: a bottom sheet with book-now
 * and prebook actions, a list of suggested places, a current-location button and a delivery
 * button. Observers on the home, map, location and destination view models update the shown
 * address, the ETA and whether the booking buttons are enabled. Prebooking runs in order: preBook,
 * an optional time-zone modal, the date picker, the time picker, then onTimeSelected opens the
 * destination search. selectedAddress is written by the marker and location observers and read
 * later by onTimeSelected. The adapter observer is registered in onResume and removed in onPause.
 */
package uk.zenmelin.old.ui.cabflow

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone
import kotlinx.android.synthetic.main.fragment_enter_destination.*
import timber.log.Timber
import uk.zenmelin.R
import uk.zenmelin.feature.addresssearch.SearchType
import uk.zenmelin.feature.bookingFlow.enterDestination.EnterDestinationViewModel
import uk.zenmelin.feature.bookingFlow.enterDestination.suggestedPlaces.OnSuggestedPlaceClickListener
import uk.zenmelin.feature.bookingFlow.enterDestination.suggestedPlaces.SuggestedPlacesAdapter
import uk.zenmelin.feature.grocery.GroceryWebViewActivity
import uk.zenmelin.feature.map.MapViewModel
import uk.zenmelin.old.domain.model.BookingType
import uk.zenmelin.old.domain.model.DeliveryButtonAction
import uk.zenmelin.old.domain.model.LocationType
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.model.company.applySettings
import uk.zenmelin.old.domain.model.journey.JourneyState
import uk.zenmelin.old.domain.util.analyticsTracking.AnalyticsEvents
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsBottomSheetDialog
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsBottomSheetInterface
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsType
import uk.zenmelin.old.ui.navigationdrawer.HomeActivity
import uk.zenmelin.old.ui.navigationdrawer.settings.activities.favoriteplaces.AddEditFavoritePlaceActivity
import uk.zenmelin.old.ui.views.SimpleDividerItemDecoration
import uk.zenmelin.ui.input.TimePickerWithMinDialog
import uk.zenmelin.ui.modal.ModalIcon
import uk.zenmelin.ui.modal.SingleActionModalDialog
import uk.zenmelin.ui.modal.modalinterface.ModalDialogInterface
import uk.zenmelin.util.findTypedFragmentByTag
import uk.zenmelin.util.isNotNullOrBlank
import uk.zenmelin.util.isSpecialPoi
import uk.zenmelin.util.setCurrentAsPickup
import uk.zenmelin.util.setVisibleOrGone

class EnterDestinationFragment : BaseStateFragment(), NoCarsBottomSheetInterface,
    OnSuggestedPlaceClickListener, ModalDialogInterface {

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    override val layoutResourceId: Int = R.layout.fragment_enter_destination
    private val enterDestinationViewModel: EnterDestinationViewModel by viewModels { viewModelFactory }
    private val mapViewModel: MapViewModel by activityViewModels { viewModelFactory }

    /**
     * Read from the company repository on every access, so every prebook step uses the company's
     * current zone rather than a cached one.
     */
    private val companyTimeZone: TimeZone
        get() = companyRepository.company.timezone

    /**
     * Text of the address last chosen on the map. It stays empty until a marker or location event
     * sets it, and onTimeSelected copies it into the pickup's extras.
     */
    private var selectedAddress: String = ""

    /**
     * Lazy and owned by the fragment rather than the view, so the same adapter and its list
     * survive view recreation and are reattached in setupRecyclerView.
     */
    private val adapter: SuggestedPlacesAdapter by lazy { SuggestedPlacesAdapter(this) }

    /**
     * The list is set up with setHasFixedSize(true), so RecyclerView does not relayout when items
     * change; these callbacks force a layout whenever items are inserted or removed.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            suggestedPlacesRv.requestLayout()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            suggestedPlacesRv.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeViewModel.bookingsCount
        analyticsController.reportScreen(requireActivity(), AnalyticsEvents.SCREEN_HOME_SCREEN)

        bottomSheetBehavior = BottomSheetBehavior.from(bottomLayout)
        // Book-now path: the current location becomes the pickup and the default payment method
        // and first vehicle type are applied before the destination search opens.
        bottomLayoutCv.setOnClickListener {
            analyticsController.sendEventToFirebase(AnalyticsEvents.ACTION_BOOK_TO_DESTINATION)
            journey?.setCurrentAsPickup()
            applyDefaultPaymentMethod()
            selectFirstVehicleType()
            openAddressSearchActivity(SearchType.DESTINATION)
        }

        bottomLayoutPreBookIv.setOnClickListener {
            analyticsController.sendEventToFirebase(AnalyticsEvents.PREBOOK)
            preBook()
        }

        currentLocationIb.let {
            it.setOnClickListener {
                // The button hides itself on tap; the goToCurrentLocationVisible observer decides
                // when it shows again.
                currentLocationIb.setVisibleOrGone(false)
                locationViewModel.goToCurrentLocation()

                analyticsController.sendEventToFirebase(AnalyticsEvents.CURRENT_LOCATION)
            }
        }

        mapOverlayViewModel.resetMinMaxZoomPreference()

        deliveryBtn.setOnClickListener {
            selectDefaultVehicleType()
            enterDestinationViewModel.onDeliveryButtonClicked()
        }

        // The height is reported with the CHOOSE_PICKUP state whatever the journey state is.
        bottomLayout.onHeightChanged { height -> homeViewModel.onBottomLayoutHeightChanged(height, JourneyState.CHOOSE_PICKUP) }

        setupRecyclerView()
        setupObservers()
    }

    override fun onResume() {
        super.onResume()

        // Paired with the unregister in onPause, so the observer only touches suggestedPlacesRv
        // while the fragment is resumed.
        adapter.registerAdapterDataObserver(adapterDataObserver)
        // Both refreshes run on every resume; their results arrive through the suggestedPlacesData
        // observer.
        enterDestinationViewModel.refreshLocalSuggestedPlaces()
        enterDestinationViewModel.fetchSuggestedPlaces()
    }

    override fun onPause() {
        adapter.unregisterAdapterDataObserver(adapterDataObserver)
        super.onPause()
    }

    /**
     * Applies the same defaults as the book-now button. onActivityResult also calls this for a
     * favourite saved in AddEditFavoritePlaceActivity.
     */
    override fun onSuggestedPlaceClicked(suggestedPlace: PointOfInterest) {
        applyDefaultPaymentMethod()
        selectFirstVehicleType()
        enterDestinationViewModel.onSuggestedPlaceClicked(suggestedPlace)
    }

    private fun setupRecyclerView() {
        suggestedPlacesRv.run {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
            addItemDecoration(
                SimpleDividerItemDecoration(
                    suggestedPlacesRv.context,
                    R.color.payment_divider
                )
            )
            adapter = this@EnterDestinationFragment.adapter
        }
    }

    /**
     * The button is shown only while goToCurrentLocationVisible is false, and hidden while it is
     * true.
     */
    private fun setupObservers() {
        //Observe currentLocationVisibility
        locationViewModel.goToCurrentLocationVisible.observe(
            viewLifecycleOwner,
            { visible ->
                currentLocationIb.setVisibleOrGone(!visible)
            })


        observeSuggestedPlaces()
        observeEvents()
    }

    private fun observeEvents() {
        // The pair's first and second values become the intent arguments; the saved place returns
        // through onActivityResult under REQUEST_CODE_ADD_FAVORITE.
        enterDestinationViewModel.openAddEditFavoritePlaceEvent.observe(
            viewLifecycleOwner,
            { poiWithAddress ->

                startActivityForResult(
                    AddEditFavoritePlaceActivity.getIntent(
                        requireContext(),
                        poiWithAddress.first,
                        poiWithAddress.second
                    ), REQUEST_CODE_ADD_FAVORITE
                )
            })

        homeViewModel.refreshSuggestedPlacesEvent.observe(viewLifecycleOwner, {
            enterDestinationViewModel.fetchSuggestedPlaces()
        })

        // Only special POIs change selectedAddress. With both name and address the
        // address_with_name format is used, otherwise the name alone, otherwise the address. Notes
        // are updated for any current location.
        homeViewModel.markerPressedEvent.observe(viewLifecycleOwner, {
            Timber.i("markerPressedEvent")
            journey?.let { journey ->
                journey.currentLocation?.let { currentLocation ->
                    if (currentLocation.isSpecialPoi()) {

                        val name = currentLocation.name
                        currentLocation.address.let { address ->
                            selectedAddress =
                                if (name.isNotNullOrBlank() && address.isNotNullOrBlank()) getString(
                                    R.string.address_with_name,
                                    name,
                                    address
                                ) else if (name.isNotNullOrBlank()) name else address
                        }

                        // The overlay receives only the name, not the combined text, and is left
                        // unchanged when the name is null.
                        name?.let {
                            mapOverlayViewModel.setAddress(it, LocationType.LOOKUP)
                        }
                    }
                    //update the notes based on the new poi selected from the marker click
                    journey.updateNotes(currentLocation.notes)
                }
            }
        })

        //on mapDataUpdatedEvent
        homeViewModel.mapDataUpdatedEvent.observe(viewLifecycleOwner, { mapDataEntity ->
            analyticsController.sendEventToFirebase(AnalyticsEvents.EDIT_LOCATION_PIN)

            // Blocked bookings disable both buttons, keep the ETA in its loading state and show a
            // warning; delivery button settings are not applied on this branch.
            if (mapDataEntity.blockedBookings) {
                bottomLayoutCv.isEnabled = false
                bottomLayoutPreBookIv.isEnabled = false
                mapOverlayViewModel.showEtaLoading(LocationType.LOOKUP)

                //show warning dialog
                SingleActionModalDialog.showBlockedBookingsDialog(childFragmentManager,
                    ModalIcon.GHOST, getString(R.string.default_warning), getString(R.string.map_blockedBookings),
                    getString(R.string.default_ok))
            } else {
                when {
                    // The current-location button is shown and both buttons are disabled. With no
                    // vehicles, prebooking is enabled again so the user can still book ahead; with
                    // no company, both stay disabled. If neither flag is set, no sheet is shown.
                    mapDataEntity.shouldBlockButtons() -> {
                        mapOverlayViewModel.showEtaUnavailable(LocationType.LOOKUP)
                        currentLocationIb.setVisibleOrGone(true)
                        bottomLayoutCv.isEnabled = false
                        bottomLayoutPreBookIv.isEnabled = false
                        //if company service does not cover the area or unavailable, or provide service only for selected vehicle type
                        //display no cars bottom sheet dialog
                        when {
                            mapDataEntity.isCompanyUnavailable -> showNoCarsBottomSheet(NoCarsType.NO_COMPANY)
                            mapDataEntity.isVehicleUnavailable -> {
                                bottomLayoutPreBookIv.isEnabled = true
                                showNoCarsBottomSheet(NoCarsType.NO_CARS)
                            }
                        }
                    }
                    else -> {
                        // Normal case: the minimum ETA is shown and both booking buttons are
                        // enabled.
                        mapOverlayViewModel.showEta(mapDataEntity.minBookingEta, LocationType.LOOKUP)
                        bottomLayoutCv.isEnabled = true
                        bottomLayoutPreBookIv.isEnabled = true
                    }
                }

                deliveryBtn.applySettings(mapDataEntity.deliveryButtonSettings)
            }
        })

        enterDestinationViewModel.openDeliveryEvent.observe(viewLifecycleOwner, { pair ->
            when (pair.first) {
                DeliveryButtonAction.DELIVER -> {
                    // Delivery opens only if a MapFragment is found under its tag and has a
                    // non-null map centre; otherwise the event is dropped.
                    parentFragmentManager.findTypedFragmentByTag<MapFragment>(MapFragment.TAG)
                        ?.mapCenter?.run {
                            startActivity(GroceryActivity.getIntent(requireActivity(), this))
                        }
                }
                // The web app opens only when the pair carries a non-null second value.
                DeliveryButtonAction.WEB_APP -> pair.second?.let {
                    startActivity(GroceryWebViewActivity.getIntent(requireContext(), it))
                }
            }
        })

        // Every location change clears pickupShortened and refreshes local suggestions before the
        // address text is rebuilt.
        mapViewModel.currentLocationChangedEvent.observe(viewLifecycleOwner, { locationItem ->
            journey?.apply {
                pickupShortened = false
            }
            Timber.i("shouldReverseGeocode -> onLocationChanged(): ${locationItem.location}")
            enterDestinationViewModel.refreshLocalSuggestedPlaces()

            if (!locationItem.isSpecialPoi()) {
                // without extras the provider stands in for the address
                var name = if (locationItem.location.extras != null) {
                    locationItem.location.extras.getString("ADDRESS")?.trim()
                } else locationItem.location.provider?.trim()

                // Example: extras with ADDRESS " High St " and STREET_NUMBER "12" give "High St",
                // then address_with_number formats it with "12". Without a number, or with a blank
                // name, the name is kept as is, or "" if it is null.
                val number = locationItem.location.extras?.getString("STREET_NUMBER")
                name = if (number.isNotNullOrBlank() && !name.isNullOrBlank()) getString(
                    R.string.address_with_number,
                    number,
                    name
                ) else
                    name ?: ""

                selectedAddress = name
                mapOverlayViewModel.setAddress(selectedAddress, LocationType.LOOKUP)
            }

        })
    }

    private fun observeSuggestedPlaces() {
        enterDestinationViewModel.suggestedPlacesData.observe(
            viewLifecycleOwner,
            { suggestedPlaces ->
                adapter.submitList(suggestedPlaces)
            })

        enterDestinationViewModel.suggestedPlacesError.observe(
            viewLifecycleOwner,
            { error ->
                Timber.e(error, "suggestedPlaces:")
            })
    }

    /**
     * The cast requires the host activity to be HomeActivity. The sheet is skipped until that
     * activity reports its map loaded.
     */
    private fun showNoCarsBottomSheet(type: NoCarsType) {
        if ((activity as HomeActivity).mapLoaded) {
            NoCarsBottomSheetDialog.showDialog(this, type)
        }
    }

    /**
     * No company sends the user to choose a new pickup; no cars goes straight into prebooking; a
     * null type does nothing.
     */
    override fun onButtonClicked(type: NoCarsType?) {
        when (type) {
            NoCarsType.NO_COMPANY -> {
                analyticsController.sendEventToFirebase(AnalyticsEvents.SEARCH_NEW_LOCATION)
                journey?.setCurrentAsPickup()
                openAddressSearchActivity(SearchType.PICKUP)
            }
            NoCarsType.NO_CARS -> {
                analyticsController.sendEventToFirebase(AnalyticsEvents.PREBOOK_NO_CARS)
                preBook()
            }
            null -> Unit
        }
    }

    private fun preBook() {
        // Nothing happens, with no message, when there is no current location or no network.
        journey?.currentLocation?.let { currentLocation ->
            if (isNetworkAvailable()) {
                applyDefaultPaymentMethod()
                selectFirstVehicleType()
                // Only the zone id strings are compared. For example, a company zone of
                // Europe/London on a device set to America/New_York shows the modal first, and
                // onModalDialogResult then opens the calendar under
                // REQUEST_CODE_SHOW_PREBOOK_CALENDAR.
                if (companyTimeZone.id != TimeZone.getDefault().id) {
                    SingleActionModalDialog.showDialog(childFragmentManager,
                        ModalIcon.CAR, getString(R.string.time_zone_dialog_title), getString(R.string.time_zone_dialog_message),
                        getString(R.string.default_ok), requestCode = REQUEST_CODE_SHOW_PREBOOK_CALENDAR)
                } else {
                    showPreBookCalendarPicker()
                }
            }
        }

    }

    private fun showPreBookCalendarPicker() {
        // prebookingTime serves as the earliest selectable date and, later, as the earliest pickup
        // instant in milliseconds.
        var minDatePreBookTime = mapViewModel.prebookingTime
        // This Calendar starts at "now" in the company zone and is passed on and changed in
        // onDateSelected, then seeds the time picker.
        val cal = Calendar.getInstance(companyTimeZone)

        var year = cal.get(Calendar.YEAR)
        var month = cal.get(Calendar.MONTH)
        var day = cal.get(Calendar.DAY_OF_MONTH)

        val prebookDatePicker = DatePickerDialog(
            requireContext(), { _, selectedYear, selectedMonth, selectedDay ->
                onDateSelected(selectedYear, selectedMonth, selectedDay, cal, minDatePreBookTime)
            }, year, month, day
        )

        prebookDatePicker.datePicker.minDate = minDatePreBookTime

        prebookDatePicker.show()
    }

    /**
     * Both calendars keep the current time of day and take only the picked date. If that moment
     * falls before minEtaTime it is pushed forward by the gap between minEtaTime and now. Example:
     * at 10:00 with a minimum of 11:30 the offset is 90 minutes; picking today gives 10:00, which
     * moves to 11:30, while picking tomorrow keeps 10:00.
     */
    private fun onDateSelected(
        selectedYear: Int,
        selectedMonth: Int,
        selectedDay: Int,
        cal: Calendar,
        minEtaTime: Long
    ) {
        //Always display the selected time in the company's timezone
        val selectedDateTime = Calendar.getInstance(companyTimeZone)
        selectedDateTime.set(Calendar.YEAR, selectedYear)
        selectedDateTime.set(Calendar.MONTH, selectedMonth)
        selectedDateTime.set(Calendar.DAY_OF_MONTH, selectedDay)

        //calculate the difference between the minimum pickup time and now
        val offset = minEtaTime - Calendar.getInstance(companyTimeZone).timeInMillis

        cal.set(Calendar.YEAR, selectedYear)
        cal.set(Calendar.MONTH, selectedMonth)
        cal.set(Calendar.DAY_OF_MONTH, selectedDay)

        //move the initial pickup forward when it falls before the minimum pickup time
        if (cal.timeInMillis < minEtaTime) {
            cal.timeInMillis = cal.timeInMillis + offset
        }

        showTimePickerDialog(selectedDateTime, cal, minEtaTime)
    }

    /**
     * The picker starts at cal's hour and minute and receives minEtaTime and cal as well. Only
     * hour and minute are written back, so seconds and milliseconds stay as they were when
     * selectedDateTime was created.
     */
    private fun showTimePickerDialog(
        selectedDateTime: Calendar,
        cal: Calendar,
        minEtaTime: Long
    ) {
        val timePicker = TimePickerWithMinDialog(
            requireContext(),
            { _, hour, minute ->
                selectedDateTime.set(Calendar.HOUR_OF_DAY, hour)
                selectedDateTime.set(Calendar.MINUTE, minute)
                onTimeSelected(selectedDateTime)
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
            android.text.format.DateFormat.is24HourFormat(requireContext()), minEtaTime, cal
        )
        timePicker.show()
    }

    /**
     * A null journey returns before any change. A null current location returns after the journey
     * has already become a prebooking, and the search does not open.
     */
    private fun onTimeSelected(selectedDateTime: Calendar) {
        val journey = this.journey ?: return
        journey.run {
            pickupAt = selectedDateTime.time
            bookingType = BookingType.PRE_BOOKING
            eta = null
        }
        val currentLocation = journey.currentLocation ?: return
        val bundle = currentLocation.location.extras
        // This clears the existing extras bundle in place. For a non-special location the extras
        // are then replaced with a bundle holding only the trimmed selectedAddress under ADDRESS.
        bundle?.clear()

        if (!currentLocation.isSpecialPoi()) {
            val trimmedAddress = Bundle()
            trimmedAddress.putString("ADDRESS", selectedAddress.trim())
            currentLocation.location.extras = trimmedAddress
        } else {
            // For special POIs the notes go to driverNotes only when the place is a favourite and
            // the notes are not blank.
            if (currentLocation.isFavorite && currentLocation.notes.isNotNullOrBlank()) {
                journey.driverNotes = currentLocation.notes
            }
        }

        // The pickup is set only after its extras and notes are final, then the destination search
        // opens.
        journey.setCurrentAsPickup()

        openAddressSearchActivity(SearchType.DESTINATION)
    }

    /**
     * The action and data are ignored, so any result from the time-zone modal opens the calendar.
     */
    override fun onModalDialogResult(requestCode: Int, action: ModalDialogInterface.Action, data: Serializable?) {
        when(requestCode) {
            REQUEST_CODE_SHOW_PREBOOK_CALENDAR -> showPreBookCalendarPicker()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A saved favourite that comes back as a PointOfInterest under "poi" is handled as if it
        // had been tapped in the suggestions list.
        if (requestCode == REQUEST_CODE_ADD_FAVORITE && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("poi") as? PointOfInterest)?.let {
                onSuggestedPlaceClicked(it)
            }

        }
    }

    companion object {
        /**
         * The two codes must differ: 2 is matched in onActivityResult, and 1 in
         * onModalDialogResult.
         */
        private const val REQUEST_CODE_ADD_FAVORITE = 2
        private const val REQUEST_CODE_SHOW_PREBOOK_CALENDAR = 1

        fun newInstance() = EnterDestinationFragment()
    }

}
