package uk.zenmelin.home

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import uk.zenmelin.App
import uk.zenmelin.R
import uk.zenmelin.feature.addresssearch.SearchType
import uk.zenmelin.feature.bookingFlow.home.HomeViewModel
import uk.zenmelin.feature.grocery.GroceryWebViewActivity
import uk.zenmelin.feature.journey.ViaAddressSearchActivity
import uk.zenmelin.feature.map.MapViewModel
import uk.zenmelin.old.domain.core.LocationViewModel
import uk.zenmelin.old.domain.model.BookingType
import uk.zenmelin.old.domain.model.Card
import uk.zenmelin.old.domain.model.DeliveryButtonAction
import uk.zenmelin.old.domain.webservice.BookingServerStandIn
import uk.zenmelin.old.ui.cabflow.ConfirmBookingFragment
import uk.zenmelin.old.ui.cabflow.EnterDestinationFragment
import uk.zenmelin.old.ui.cabflow.GroceryActivity
import uk.zenmelin.old.ui.cabflow.addresssearch.AddressSearchActivity
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsBottomSheetDialog
import uk.zenmelin.old.ui.navigationdrawer.HomeActivity
import uk.zenmelin.old.ui.navigationdrawer.settings.activities.favoriteplaces.AddEditFavoritePlaceActivity
import uk.zenmelin.ui.modal.SingleActionModalDialog

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val server = app.graph.webService as BookingServerStandIn
    private val journey = app.graph.journeyRepository.journey
    private val here = LatLng(51.508, -0.128)
    private lateinit var home: HomeActivity
    private val cab get() = home.supportFragmentManager.fragments[0]
    /**
     * Casts again on each read, so it throws once the container holds another state fragment. The
     * suggested-place test reads the container directly for that reason.
     */
    private val edf get() = cab.childFragmentManager.findFragmentById(R.id.stateContainer) as EnterDestinationFragment
    /**
     * ViewModelProvider returns the instance already stored in the activity under that class, or
     * creates one there.
     */
    private inline fun <reified T : androidx.lifecycle.ViewModel> vm() = ViewModelProvider(home)[T::class.java]
    private fun <T : View> view(id: Int) = edf.requireView().findViewById<T>(id)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Removes and returns the oldest intent the activity started, or null when none is left. Each
     * call consumes one.
     */
    private fun started() = shadowOf(home).nextStartedActivity
    private fun overlay() = cab.requireView().findViewById<TextView>(R.id.mapOverlayTv).text.toString()
    private fun click(id: Int) = view<View>(id).performClick().also { idle() }
    /**
     * Casts to the platform AlertDialog, which DatePickerDialog extends, so it accepts the picker
     * dialogs but not the AppCompat notice in the time-zone test.
     */
    private fun ok() = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(BUTTON_POSITIVE).performClick().also { idle() }
    /**
     * Sets the map centre as a pan would, then runs the posted observers.
     */
    private fun moveMap(to: LatLng) { vm<LocationViewModel>().mapCentre.value = to; idle() }

    private fun start(at: LatLng = here) {
        // Applied before the activity is built, so it starts with permission and a known fix at
        // the given point.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            GPS_PROVIDER, Location(GPS_PROVIDER).apply { latitude = at.latitude; longitude = at.longitude })
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
    }

    private fun offline() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        for (type in listOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI))
            // Reports both mobile and Wi-Fi as DISCONNECTED. The activity is already built, so
            // only later connectivity checks see the change.
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false))
    }

    @Test
    fun bookToDestinationOpensTheDestinationSearchFromThePickup() {
        start()
        click(R.id.bottomLayoutCv)
        val search = started()
        assertEquals(AddressSearchActivity::class.java.name, search.component!!.className)
        assertEquals(here, search.getParcelableExtra<LatLng>("pickup"))
        assertEquals(SearchType.DESTINATION, search.getSerializableExtra("searchType"))
        assertEquals(journey.currentLocation, journey.pickup)
        assertEquals(21, (journey.payment!!.method as Card).id)
        assertEquals("s", journey.vehicleTypeKey)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "event ACTION_BOOK_TO_DESTINATION" })
    }

    @Test
    fun offlineNothingOpensAndHomeIsToldTheConnectionIsDown() {
        start()
        offline()
        click(R.id.bottomLayoutCv)
        assertNull(started())
        assertFalse(vm<HomeViewModel>().isConnected)
    }

    @Test
    fun preBookSetsTheTimeThenOpensTheDestinationSearch() {
        // Matching the company's zone to the device's keeps the time-zone notice from appearing,
        // unlike in the next test.
        server.company = server.company.copy(timezone = TimeZone.getDefault())
        start()
        click(R.id.bottomLayoutPreBookIv)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // 29 × 60000 ms means the earliest date the picker offers is more than 29 minutes ahead.
        assertTrue(picker.datePicker.minDate > System.currentTimeMillis() + 29 * 60000)
        // The first ok() accepts the date picker. A second platform dialog follows, and the
        // booking type, time and search are checked only after it.
        ok()
        ok()
        assertEquals(BookingType.PRE_BOOKING, journey.bookingType)
        // Allows two minutes (120000 ms) of slack below the view model's pre-booking time.
        assertTrue(journey.pickupAt!!.time >= vm<MapViewModel>().prebookingTime - 120000)
        assertNull(journey.eta)
        assertEquals(journey.currentLocation, journey.pickup)
        assertEquals(SearchType.DESTINATION, started().getSerializableExtra("searchType"))
    }

    @Test
    fun preBookInAnotherTimeZoneShowsTheNoticeFirst() {
        // Picks any zone other than the device's: Tokyo, or UTC when the device is already in
        // Tokyo.
        server.company = server.company.copy(timezone = TimeZone.getTimeZone(
            if (TimeZone.getDefault().id == "Asia/Tokyo") "UTC" else "Asia/Tokyo"))
        start()
        click(R.id.bottomLayoutPreBookIv)
        assertNotNull(edf.childFragmentManager.findFragmentByTag(SingleActionModalDialog.TAG))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // The notice is an AppCompat dialog, hence the separate cast. Accepting it leads on to the
        // date picker.
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)
    }

    @Test
    fun suggestedPlacesAreListedAndATapSetsTheDestination() {
        start()
        val list = view<RecyclerView>(R.id.suggestedPlacesRv)
        // Nearest first: the British Museum.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals("British Museum\nGreat Russell St, London", row.text)
        row.performClick()
        idle()
        assertEquals(201, journey.destination!!.id)
        // edf's cast would fail here, since the container now holds ConfirmBookingFragment, so the
        // manager is read directly.
        assertTrue(cab.childFragmentManager.findFragmentById(R.id.stateContainer) is ConfirmBookingFragment)
    }

    @Test
    fun aFavouriteWithoutAddressIsEditedThenTakenAsTheDestination() {
        start()
        // Work has a blank address and 0.0, 0.0, so tapping it opens the favourite-place editor
        // for a result.
        edf.onSuggestedPlaceClicked(server.favouritePlaces[1])
        val edit = shadowOf(home).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(AddEditFavoritePlaceActivity::class.java, edit.intent).setup().get()
        // The editor's form is reached by position: the first child is the address field and the
        // second the button that produces the result.
        val form = editor.findViewById<android.widget.FrameLayout>(android.R.id.content).getChildAt(0) as LinearLayout
        (form.getChildAt(0) as EditText).setText("1 Work Lane")
        (form.getChildAt(1) as Button).performClick()
        // Cleared so the asserts below show that handling the result sets payment and vehicle type
        // again.
        journey.payment!!.method = null
        journey.vehicleTypeKey = null
        // Hands the editor's result intent back to the home activity as if the editor had
        // finished.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        idle()
        assertEquals("1 Work Lane", journey.destination!!.address)
        assertEquals(here.latitude, journey.destination!!.lat, 0.0)
        assertEquals(21, (journey.payment!!.method as Card).id)
        assertEquals("s", journey.vehicleTypeKey)
    }

    @Test
    fun backOnlineTheSuggestionsAreFetchedAgainAndAFailureIsLogged() {
        start()
        server.sessionExpired = true
        vm<HomeViewModel>().onConnectionStateChanged(false)
        vm<HomeViewModel>().onConnectionStateChanged(true)
        idle()
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("suggestedPlaces:") })
    }

    @Test
    fun mapDataWithCarsShowsTheEtaAndEnablesBooking() {
        start()
        // Seed drivers lie near the start, so the overlay shows an ETA in minutes. The delivery
        // button takes its label from the company's delivery settings.
        assertTrue(overlay().endsWith(" min"))
        assertTrue(view<View>(R.id.bottomLayoutCv).isEnabled)
        assertEquals("Groceries", view<Button>(R.id.deliveryBtn).text)
    }

    @Test
    fun blockedBookingsDisableBothButtonsAndWarn() {
        // Seed changes go in before start(), since start() builds the screen that reads them.
        server.company = server.company.copy(blockedBookings = true)
        start()
        assertFalse(view<View>(R.id.bottomLayoutCv).isEnabled || view<View>(R.id.bottomLayoutPreBookIv).isEnabled)
        assertNotNull(edf.childFragmentManager.findFragmentByTag(SingleActionModalDialog.BLOCKED_BOOKINGS_TAG))
        assertTrue(overlay().endsWith("Loading…"))
    }

    @Test
    fun noCompanyHereOffersAnotherPickup() {
        start(LatLng(48.85, 2.35))
        assertFalse(view<View>(R.id.bottomLayoutCv).isEnabled || view<View>(R.id.bottomLayoutPreBookIv).isEnabled)
        assertTrue(overlay().endsWith("No cars available"))
        val sheet = edf.childFragmentManager.findFragmentByTag(NoCarsBottomSheetDialog.TAG)!!
        sheet.requireView().findViewById<View>(R.id.noCarsBtn).performClick()
        idle()
        // The no-cars sheet's button opens the address search for a new pickup.
        assertEquals(SearchType.PICKUP, started().getSerializableExtra("searchType"))
    }

    @Test
    fun noCarsLeavesOnlyPreBooking() {
        server.drivers = emptyList()
        start()
        assertFalse(view<View>(R.id.bottomLayoutCv).isEnabled)
        assertTrue(view<View>(R.id.bottomLayoutPreBookIv).isEnabled)
        assertNotNull(edf.childFragmentManager.findFragmentByTag(NoCarsBottomSheetDialog.TAG))
    }

    @Test
    fun deliveryOpensGroceriesAtTheMapCentreOrTheWebApp() {
        start()
        click(R.id.deliveryBtn)
        assertEquals("g9", journey.vehicleTypeKey)
        // The grocery activity is built from the started intent to check the centre it received.
        val grocery = Robolectric.buildActivity(GroceryActivity::class.java, started()).setup().get()
        assertEquals(here, grocery.viewModel.center)
        server.company = server.company.copy(deliveryButtonSettings =
            server.company.deliveryButtonSettings.copy(action = DeliveryButtonAction.WEB_APP))
        app.graph.companyRepository.company = server.company
        click(R.id.deliveryBtn)
        assertEquals("https://shop.example/", started().getStringExtra(GroceryWebViewActivity.URL))
    }

    @Test
    fun locationButtonMarkerAndGeocodedAddress() {
        start()
        assertEquals(View.GONE, view<View>(R.id.currentLocationIb).visibility)
        // From now on, the view model's geocoder returns this one address for location lookups. It
        // must be set before the map moves.
        shadowOf(vm<MapViewModel>().geocoder).setFromLocation(listOf(Address(Locale.UK).apply {
            thoroughfare = "Strand"; subThoroughfare = "12"; setAddressLine(0, "12 Strand, London")
        }))
        // Set so the next asserts show that moving the map clears it.
        journey.pickupShortened = true
        moveMap(LatLng(51.51, -0.12))
        assertEquals(View.VISIBLE, view<View>(R.id.currentLocationIb).visibility)
        // The overlay begins with the house number and then the street from the geocoded address.
        assertTrue(overlay().startsWith("12 Strand\n"))
        assertFalse(journey.pickupShortened)
        click(R.id.currentLocationIb)
        assertEquals(here, vm<LocationViewModel>().mapCentre.value)
        assertEquals(View.GONE, view<View>(R.id.currentLocationIb).visibility)
        // Pressing the Home favourite's marker puts its name in the overlay and copies its notes
        // into the journey.
        vm<HomeViewModel>().onMarkerPressed(server.favouritePlaces[0])
        idle()
        assertTrue(overlay().startsWith("Home\n"))
        assertEquals("Blue door", journey.notes)
    }

    @Test
    fun stateFragmentCallsOpenViaSearchAndDialler() {
        start()
        vm<HomeViewModel>().openViaAddressSearchActivity()
        idle()
        assertEquals(here, started().getParcelableExtra<LatLng>(ViaAddressSearchActivity.PICKUP))
        edf.openDialerScreen("+44 20 7946 0000")
        val dial = started()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+44 20 7946 0000", dial.data!!.schemeSpecificPart)
        // Once offline after start, both the fragment's check and the view model's flag report no
        // connection.
        offline()
        assertFalse(edf.isNetworkAvailable())
        assertFalse(vm<HomeViewModel>().isConnected)
    }
}
