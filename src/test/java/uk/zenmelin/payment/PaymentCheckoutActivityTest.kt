package uk.zenmelin.payment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.stripe.android.PaymentConfiguration
import com.stripe.android.view.PaymentRelayActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uk.zenmelin.App
import uk.zenmelin.adyen.AuthenticationResult.*
import uk.zenmelin.feature.bookingFlow.home.GetAppSettingsUseCase
import uk.zenmelin.feature.payment.adyen.PaymentViewModel
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.model.journey.Journey
import uk.zenmelin.old.domain.webservice.BookingServerStandIn
import uk.zenmelin.old.domain.webservice.RestApiError

@RunWith(RobolectricTestRunner::class)
class PaymentCheckoutActivityTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val g = app.graph
    private val server = g.webService as BookingServerStandIn

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun load() = runBlocking { GetAppSettingsUseCase(server, g.appDataRepository, app).fetchAppSettings() }

    private fun start(d: PaymentAuthDetails): ActivityController<PaymentCheckoutActivity> {
        load()
        return Robolectric.buildActivity(PaymentCheckoutActivity::class.java, PaymentCheckoutActivity.getIntent(app, d)).setup().also { idle() }
    }

    private fun result(c: ActivityController<*>) = shadowOf(c.get()).run {
        // Every outcome, Error and Canceled included, is expected back with RESULT_OK. The result
        // itself travels as the serialised extra.
        assertEquals(RESULT_OK, resultCode)
        resultIntent.getSerializableExtra(PaymentCheckoutActivity.EXTRA_AUTHENTICATION_RESULT)
    }

    private fun await(c: () -> Boolean) {
        var n = 0
        // Polls at most 200 times, 50 ms apart (about 10 s). Between sleeps it runs the
        // main-looper tasks that other threads post. On timeout it simply returns, and the
        // assertions that follow fail.
        while (!c() && n++ < 200) { Thread.sleep(50); idle() }
    }

    @Test
    fun stripeConfirmsWithViewModelKeyAndSecret() {
        val c = start(StripeAuthDetails("pi_7_secret_x"))
        val s = shadowOf(c.get())
        await { s.peekNextStartedActivityForResult() != null }
        val r = s.nextStartedActivityForResult
        assertEquals(server.appSettings.stripePublishableKey, PaymentConfiguration.getInstance(app).publishableKey)
        // The relay activity built from the captured intent supplies the result that receiveResult
        // then feeds back to the checkout activity.
        val relay = shadowOf(Robolectric.buildActivity(PaymentRelayActivity::class.java, r.intent).setup().get())
        s.receiveResult(r.intent, relay.resultCode, relay.resultIntent)
        await { c.get().isFinishing }
        val e = (result(c) as Error).throwable
        assertTrue(e.message!!.contains("pi_7"))
    }

    @Test
    fun stripeWithoutSecretIsError() {
        assertTrue(result(start(StripeAuthDetails(null))) is Error)
    }

    private fun adyen(fetchAction: Boolean = false): ActivityController<PaymentCheckoutActivity> {
        val j = Journey().apply {
            pickup = PointOfInterest(1, "A", "a", 51.5, -0.12)
            destination = PointOfInterest(2, "B", "b", 51.52, -0.1)
            // cards[2] is card 23, which is in cardsRequiringAuth, so createPreAuth with no nonce
            // returns Adyen details with a redirect action. This 2.6 km trip is estimated at about
            // £6.93.
            payment!!.updateMethod(server.cards[2])
        }
        val d = runBlocking { server.createPreAuth(j, null) }.authDetails as AdyenAuthDetails
        val c = start(if (fetchAction) AdyenAuthDetails(d.id, null) else d)
        assertEquals("auth.example", shadowOf(c.get()).nextStartedActivity.data!!.host)
        return c
    }

    private fun ActivityController<*>.back(url: String) = newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url))).also { idle() }

    @Test
    fun adyenRedirectReturnSucceeds() {
        // Marking card 23 deferred makes the pre-auth pending. submitAdyenDetails returns that
        // flag, hence Succeeded(true).
        server.cardsDeferred += 23
        val c = adyen().back("adyencheckout://checkout.example?redirectResult=abc")
        assertEquals(Succeeded(true), result(c))
    }

    @Test
    fun adyenResumeWithoutReturnCancels() {
        val c = adyen(fetchAction = true).pause().resume()
        idle()
        assertEquals(Canceled, result(c))
    }

    @Test
    fun adyenComponentErrorIsError() {
        assertTrue(result(adyen().back("adyencheckout://checkout.example")) is Error)
    }

    @Test
    fun adyenUnknownPaymentIsError() {
        assertTrue((result(start(AdyenAuthDetails("PA-9", null))) as Error).throwable is RestApiError)
    }

    @Test
    fun unknownDetailsDoNothing() {
        val a = start(UnknownPaymentAuthDetails).get()
        assertFalse(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun paymentViewModelFromFactory() {
        load()
        val f = g.viewModelFactory
        assertNotSame(f.create(PaymentViewModel::class.java), f.create(PaymentViewModel::class.java))
        assertEquals(server.appSettings.stripePublishableKey, PaymentConfiguration.getInstance(app).publishableKey)
    }
}
