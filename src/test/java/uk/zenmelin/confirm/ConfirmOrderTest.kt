/*
 * Robolectric tests of the confirm-order screen, built on ConfirmScreen's helpers and its journey,
 * server, home and state references. Each test taps views and picks dialog rows as a user would,
 * then checks the journey, logged events, started intents or the latest dialog's message. Server
 * fields are changed mid-test to steer the next request.
 */
package uk.zenmelin.confirm

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.zenmelin.R
import uk.zenmelin.adyen.AuthenticationResult
import uk.zenmelin.old.domain.model.Card
import uk.zenmelin.old.domain.model.journey.JourneyState
import uk.zenmelin.old.domain.webservice.RestApiError
import uk.zenmelin.old.ui.addcard.AddCardActivity
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsBottomSheetDialog
import uk.zenmelin.payment.PaymentCheckoutActivity

@RunWith(RobolectricTestRunner::class)
class ConfirmOrderTest : ConfirmScreen() {
    /**
     * Shorthand for the app's formatted string resource.
     */
    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Opens the payment-method dialog from confirmPaymentTv and picks row i.
     */
    private fun pay(i: Int) { click(R.id.confirmPaymentTv); pick(i) }

    @Test
    fun aListedMethodOrANewCardBecomesThePayment() {
        start()
        // Row 3 must resolve to the server's first account, whose name the payment label then
        // shows.
        pay(3)
        assertEquals(server.accounts[0], journey.payment!!.method)
        assertEquals("Acme Ltd", text(R.id.confirmPaymentTv))
        // Row 6, the add-new item, logs its event and starts a card form for result; the test
        // replays that intent.
        pay(6)
        assertTrue(logged("event ADD_NEW_PAYMENT_ASAP"))
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(AddCardActivity::class.java, request).setup().get()
        // The form is submitted twice and finishes only on the second expiry.
        for (expiry in listOf("01/20", "12/30")) {
            form.findViewById<EditText>(R.id.addCardNumberEt).setText("4000000000000002")
            form.findViewById<EditText>(R.id.addCardExpiryEt).setText(expiry)
            form.findViewById<EditText>(R.id.addCardHolderEt).setText("Sam")
            form.findViewById<View>(R.id.addCardSaveBtn).performClick()
            assertEquals(expiry == "12/30", form.isFinishing)
        }
        // The form's result goes back to home as the answer to its request, and the new card
        // becomes the payment.
        shadowOf(home).receiveResult(request, RESULT_OK, shadowOf(form).resultIntent)
        idle()
        assertEquals("0002", (journey.payment!!.method as Card).lastFour)
        assertEquals("Card •••• 0002", text(R.id.confirmPaymentTv))
    }

    @Test
    fun aChosenVehicleTypeIsKeptAndOneWithoutCarsOffersPreBooking() {
        // With no m6 drivers, picking that type at row 1 must log the minibus event, show the
        // no-cars text and put the bottom sheet in the state fragment's child manager.
        server.drivers = server.drivers.filter { it.vehicleTypeKey != "m6" }
        start()
        assertEquals("Saloon", text(R.id.confirmVehicleTypeTv))
        click(R.id.confirmVehicleTypeCv)
        pick(1)
        assertEquals("m6", journey.vehicleTypeKey)
        assertTrue(logged("event CAR_TYPE_MINIBUS"))
        assertEquals(s(R.string.no_cars_message), text(R.id.confirmVehicleTypeTv))
        val sheet = state.childFragmentManager.findFragmentByTag(NoCarsBottomSheetDialog.TAG)!!
        // The sheet's button leads on to the pre-booking date picker.
        sheet.requireView().findViewById<View>(R.id.noCarsBtn).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)
    }

    @Test
    fun aPreBookingTimeIsPickedInTheCompanyZone() {
        start()
        click(R.id.confirmPreBookBtn)
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The earliest date must be now plus 30 minutes, within 5 seconds.
        assertEquals(System.currentTimeMillis() + 30 * 60000.0, date.datePicker.minDate.toDouble(), 5000.0)
        val day = Calendar.getInstance(TimeZone.getTimeZone("Europe/London")).apply { add(DAY_OF_MONTH, 1) }
        date.updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[DAY_OF_MONTH])
        date.getButton(BUTTON_POSITIVE).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Tomorrow at 10:30 is always later than now plus 30 minutes, so no minimum can move it.
        picker.updateTime(10, 30)
        picker.getButton(BUTTON_POSITIVE).performClick()
        val expected = listOf(day[DAY_OF_MONTH], 10, 30, 0)
        // The calendar is in Europe/London, so pickupAt must read as tomorrow at 10:30:00 in that
        // zone.
        day.time = journey.pickupAt!!
        assertEquals(expected, listOf(DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND).map { day[it] })
    }

    @Test
    fun eachCheckShowsItsDialogBeforeTheConfirmation() {
        start()
        val place = journey.destination
        // Each check is tripped and then undone, so every later message also proves that the
        // earlier checks passed.
        journey.destination = journey.pickup
        click(R.id.confirmBookBtn)
        assertEquals(s(R.string.error_body_same_pickup_destination), message())
        journey.destination = place
        app.graph.userRepository.user = server.user.copy(lastPaymentFailed = true)
        click(R.id.confirmBookBtn)
        assertEquals(s(R.string.last_payment_failed_dialog_message), message())
        app.graph.userRepository.user = server.user
        pay(1)
        click(R.id.confirmBookBtn)
        assertEquals(s(R.string.payment_expiredCardMessage), message())
        // Row 1's expired card is still selected, so getting the disabled message shows that this
        // check runs before the expiry one.
        app.graph.companyRepository.company = server.company.copy(cardBookingsEnabled = false)
        click(R.id.confirmBookBtn)
        assertEquals(s(R.string.payment_cardBookingsDisabledMessage), message())
        // Row 4 passes the card checks; the confirmation joins the route with the on-screen price.
        pay(4)
        click(R.id.confirmBookBtn)
        assertEquals("51.50800 to British Museum\n" + text(R.id.confirmPriceTv), message())
        assertEquals(journey.estimation!!.price, text(R.id.confirmPriceTv))
    }

    @Test
    fun preAuthAndBookingErrorsShowTheServersMessageOrAGenericOne() {
        start()
        click(R.id.confirmBookBtn)
        // Failing the session once the confirmation is up makes ok() end in the server's text
        // inside error_booking_create.
        server.sessionExpired = true
        ok()
        assertEquals(s(R.string.error_booking_create, "Session expired"), message())
        server.sessionExpired = false
        click(R.id.confirmBookBtn)
        // A card set directly on the journey's payment gives error_generic, not a server text.
        journey.payment!!.updateMethod(Card(9, "1111", "xx/yy", "Sam"))
        ok()
        assertEquals(s(R.string.error_generic), message())
        pay(0)
        // With no drivers, the booking itself fails with the server's text.
        server.drivers = emptyList()
        book()
        assertEquals(s(R.string.error_booking_create, "No drivers available"), message())
    }

    @Test
    fun eachAuthenticationResultGivesItsMessageAndSuccessBooks() {
        start()
        pay(2)
        val failed = s(R.string.bookingFlow_paymentReAuthenticationFailed, "+44 20 7946 0000")
        // Each pair is one booking with row 2's card, which opens PaymentCheckoutActivity. Its
        // result is fed back and the message compared.
        for ((result, expected) in listOf(
            AuthenticationResult.Canceled to s(R.string.bookingFlow_paymentAuthenticationCanceled),
            AuthenticationResult.Failed to s(R.string.bookingFlow_paymentAuthenticationFailed),
            AuthenticationResult.TimedOut to s(R.string.bookingFlow_paymentAuthenticationTimedOut),
            AuthenticationResult.Error(RestApiError(402, "Declined")) to s(R.string.error_booking_create, "Declined"),
            AuthenticationResult.Error(IllegalStateException()) to s(R.string.bookingFlow_paymentAuthenticationError),
            AuthenticationResult.Failed to failed,
            AuthenticationResult.Succeeded(true) to s(R.string.bookingFlow_paymentReAuthenticationSucceeded)
        )) {
            // Changing server.cardsDeferred before the second Failed turns its message into the
            // re-authentication text with the company phone.
            if (expected == failed) server.cardsDeferred += 23
            book()
            val request = shadowOf(home).nextStartedActivityForResult.intent
            assertEquals(PaymentCheckoutActivity::class.java.name, request.component!!.className)
            // Before a success, the server receives Adyen details keyed by "PA-" plus the
            // journey's preAuthId.
            if (result is AuthenticationResult.Succeeded) runBlocking { server.submitAdyenDetails("PA-" + journey.preAuthId, JSONObject("{\"ok\":1}")) }
            shadowOf(home).receiveResult(request, RESULT_OK, Intent().putExtra(PaymentCheckoutActivity.EXTRA_AUTHENTICATION_RESULT, result as Parcelable))
            idle()
            assertEquals(expected, message())
        }
        // After the final Succeeded pass, the journey must be in DRIVER_ENROUTE.
        assertEquals(JourneyState.DRIVER_ENROUTE, journey.state)
    }
}
