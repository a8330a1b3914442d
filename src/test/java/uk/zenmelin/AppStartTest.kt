/*
 * Robolectric checks that launching HomeActivity lands on the destination screen over the map and
 * fills the repositories from the web service. The server object comes from the app's graph, so
 * its data is what the repositories are compared with. Setting sessionExpired before start makes
 * the fetches fail.
 */
package uk.zenmelin

import android.os.Looper
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import uk.zenmelin.old.domain.webservice.BookingServerStandIn
import uk.zenmelin.old.domain.webservice.RestApiError
import uk.zenmelin.old.ui.cabflow.CabFragment
import uk.zenmelin.old.ui.cabflow.EnterDestinationFragment
import uk.zenmelin.old.ui.cabflow.MapFragment
import uk.zenmelin.old.ui.navigationdrawer.HomeActivity

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val graph by lazy { (RuntimeEnvironment.getApplication() as App).graph }
    private val server by lazy { graph.webService as BookingServerStandIn }

    /**
     * setup() drives the activity to resumed. Idling the main looper then runs posted work, so the
     * loads finish before any assertion.
     */
    private fun start() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Whatever fragment currently sits in the stateContainer of CabFragment.instance.
     */
    private val stateScreen get() = CabFragment.instance.childFragmentManager.findFragmentById(R.id.stateContainer)

    @Test
    fun startShowsTheHomeScreenOverTheMap() {
        val activity = start()
        assertTrue(stateScreen is EnterDestinationFragment)
        assertTrue(CabFragment.instance.childFragmentManager.findFragmentByTag(MapFragment.TAG) is MapFragment)
        assertTrue(activity.mapLoaded)
    }

    @Test
    fun startLoadsWhatTheScreensRead() {
        start()
        // Each repository value must equal the server's, with one check per kind of data the
        // screens read.
        assertEquals(server.appSettings.vehicleTypes, graph.appDataRepository.vehicleTypeList)
        assertEquals(server.company.timezone, graph.companyRepository.company.timezone)
        assertEquals("+44 20 7946 0000", graph.companyRepository.company.configs.general.phone)
        assertEquals(server.cards.first { it.isDefault }, graph.userRepository.defaultPaymentMethod)
        assertEquals(server.favouritePlaces, graph.userRepository.favouritePlaces)
        assertEquals(server.recentPlaces, graph.userRepository.recentPlaces)
        assertEquals(server.region, graph.companyRepository.region)
    }

    @Test
    fun failingFetchIsLoggedNotACrash() {
        // Set before start so the loads fail. The test still expects the home screen, plus an
        // empty vehicle list and an ERROR log naming RestApiError.
        server.sessionExpired = true
        start()
        assertTrue(stateScreen is EnterDestinationFragment)
        assertTrue(graph.appDataRepository.vehicleTypeList.isEmpty())
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.contains(RestApiError::class.java.name) })
    }
}
