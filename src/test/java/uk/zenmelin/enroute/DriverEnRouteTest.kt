package uk.zenmelin.enroute

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import uk.zenmelin.R
import uk.zenmelin.common.Result
import uk.zenmelin.confirm.ConfirmScreen
import uk.zenmelin.old.domain.model.Driver
import uk.zenmelin.old.ui.cabflow.DriverEnRouteFragment

@RunWith(RobolectricTestRunner::class)
class DriverEnRouteTest : ConfirmScreen() {
    private fun shown(id: Int) = state.requireView().findViewById<View>(id).visibility == View.VISIBLE
    private val bar get() = state.requireView().findViewById<ProgressBar>(R.id.driverEtaPb)

    @Test
    fun aBookedJourneyShowsTheDriverThenTheEtaAsAFullBarForOneMinute() {
        start()
        book()
        assertTrue(state is DriverEnRouteFragment)
        assertTrue(logged("screen SCREEN_DRIVER_EN_ROUTE on HomeActivity") && logged("event DRIVER_EN_ROUTE"))
        assertTrue(shown(R.id.driverPictureIv) && !shown(R.id.driverEtaLl))
        // The driver picture gives way to the ETA only after five seconds of main-looper time.
        // idleFor advances Robolectric's clock without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(!shown(R.id.driverPictureIv) && !shown(R.id.driverRatingTv) && shown(R.id.driverEtaPb) && shown(R.id.driverEtaLl))
        assertEquals("1", text(R.id.driverEtaValueTv))
        assertFalse(bar.isIndeterminate)
        assertEquals(100, bar.progress)
    }

    @Test
    fun aFartherDriverSpinsTheBarAndAnEtaErrorIsOnlyLogged() {
        // The only driver is about 1.33 km north of the start, and ceil(1.33 × 2) = 3 minutes. At
        // this ETA the bar is expected to spin instead of fill.
        server.drivers = listOf(Driver(1, "s", 51.52, -0.128, 0))
        start()
        book()
        assertEquals("3", text(R.id.driverEtaValueTv))
        assertTrue(bar.isIndeterminate)
        (state as DriverEnRouteFragment).viewModel.showEtaLiveData.value = Result.Error(IllegalStateException("no eta"))
        assertTrue(ShadowLog.getLogs().any { "no eta" in it.msg })
        assertTrue(shown(R.id.driverPictureIv) && !shown(R.id.driverEtaLl))
    }
}
