package uk.zenmelin.confirm

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface.BUTTON_POSITIVE
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import uk.zenmelin.App
import uk.zenmelin.R
import uk.zenmelin.old.domain.webservice.BookingServerStandIn
import uk.zenmelin.old.ui.cabflow.EnterDestinationFragment
import uk.zenmelin.old.ui.navigationdrawer.HomeActivity

/** Starts the app at a known place and taps a suggested place, which opens the confirm screen. */
abstract class ConfirmScreen {
    val app = RuntimeEnvironment.getApplication() as App
    val server = app.graph.webService as BookingServerStandIn
    val journey = app.graph.journeyRepository.journey
    lateinit var home: HomeActivity
    /**
     * Looked up again on every read, so it follows the flow from destination entry to confirm to
     * driver en route. The !! throws when the container holds no fragment.
     */
    val state get() = home.supportFragmentManager.fragments[0].childFragmentManager.findFragmentById(R.id.stateContainer)!!
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun click(id: Int) { state.requireView().findViewById<View>(id).performClick(); idle() }
    fun text(id: Int) = state.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Casts Robolectric's newest dialog to the AppCompat AlertDialog, so message(), ok() and
     * pick() throw ClassCastException when the newest dialog is of another class.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    fun ok() { dialog().getButton(BUTTON_POSITIVE).performClick(); idle() }
    fun pick(i: Int) { dialog().listView.performItemClick(null, i, 0); idle() }
    fun logged(msg: String) = ShadowLog.getLogsForTag("Analytics").any { it.msg == msg }

    fun start() {
        // Permission and the last known GPS fix are set before the activity is built, so it opens
        // at 51.508, -0.128. The first recent place, id 201, is then tapped as the destination.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            GPS_PROVIDER, Location(GPS_PROVIDER).apply { latitude = 51.508; longitude = -0.128 })
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        (state as EnterDestinationFragment).onSuggestedPlaceClicked(server.recentPlaces[0])
        idle()
    }

    /** Confirms and accepts the confirmation dialog. */
    fun book() { click(R.id.confirmBookBtn); ok() }
}
