/*
 * Drives the confirm screen for a journey to its destination, with subclasses for pre-bookings. It
 * shows the vehicle type, payment method and price from shared view models. On confirm it checks
 * the journey before asking the user for confirmation. A positive answer creates a pre-auth. If
 * the server needs card authentication, the payment checkout activity runs first and its result
 * decides whether the journey is booked. Server errors on booking are passed on to releasePreAuth
 * with the booking-create API.
 */
package uk.zenmelin.old.ui.cabflow

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import java.io.Serializable
import uk.zenmelin.R
import uk.zenmelin.adyen.AuthenticationResult
import uk.zenmelin.common.Result
import uk.zenmelin.feature.preauth.PreAuthData
import uk.zenmelin.old.domain.ErrorMessageUtil
import uk.zenmelin.old.domain.model.Card
import uk.zenmelin.old.domain.webservice.RestApiError
import uk.zenmelin.old.ui.cabflow.confirmOrder.BaseConfirmOrderFragment
import uk.zenmelin.old.ui.cabflow.confirmOrder.VehicleTypeData
import uk.zenmelin.old.ui.cabflow.confirmOrder.VehicleTypeResData
import uk.zenmelin.old.ui.cabflow.confirmOrder.VehicleTypeTextData
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsType
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.label
import uk.zenmelin.payment.PaymentCheckoutActivity
import uk.zenmelin.ui.modal.ModalIcon
import uk.zenmelin.ui.modal.SingleActionModalDialog
import uk.zenmelin.ui.modal.modalinterface.ModalDialogInterface
import uk.zenmelin.util.getVehicleType

/**
 * Confirms a journey to its destination: vehicle type, payment method and price, then books it.
 */
open class ConfirmBookingFragment : BaseConfirmOrderFragment(), ModalDialogInterface {
    override val layoutResourceId = R.layout.fragment_confirm_booking
    /**
     * Records whether the server holds the latest pre-auth pending authentication. The checkout
     * result then goes to the pending handler or the plain one.
     */
    private var pendingPreAuth = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.confirmVehicleTypeCv).setOnClickListener { showVehicleTypeDialog() }
        view.findViewById<View>(R.id.confirmPaymentTv).setOnClickListener {
            showPaymentMethodDialog(showPaymentMethodViewModel.paymentMethodDialogData)
        }
        view.findViewById<View>(R.id.confirmPreBookBtn).setOnClickListener { showPrebookingDatePicker() }
        view.findViewById<View>(R.id.confirmBookBtn).setOnClickListener { confirm() }
        showVehicleType()
        estimatePreAuth()
    }

    override fun setupObservers() {
        super.setupObservers()
        confirmOrderViewModel.paymentMethod.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.confirmPaymentTv).text = it?.label(requireContext())
        }
        managePreAuthViewModel.estimate.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.confirmPriceTv).text = (it as? Result.Success)?.data?.price
        }
        confirmOrderViewModel.bookingError.observe(viewLifecycleOwner) {
            // A RestApiError goes to releasePreAuth with the booking-create message; any other
            // error only shows the generic text.
            if (it is RestApiError) releasePreAuth(it, ErrorMessageUtil.API.BOOKING_CREATE) else showGenericError()
        }
        homeViewModel.mapDataUpdatedEvent.observe(viewLifecycleOwner) {
            // When no car of the chosen type is available, the vehicle row shows the no-cars text
            // and ghost icon and the no-cars sheet opens. Otherwise the journey's own type is
            // shown again.
            if (it.isVehicleUnavailable) {
                showVehicleType(VehicleTypeResData(R.string.no_cars_message, R.drawable.ic_ghost, true))
                showNoCarsBottomSheet(NoCarsType.NO_CARS)
            } else {
                showVehicleType()
            }
        }
    }

    /**
     * The default is worked out on each call, so it reflects the journey's current vehicle type.
     * When the journey or its type is missing, nothing is updated.
     */
    private fun showVehicleType(
        data: VehicleTypeData? = journey?.getVehicleType(appDataRepository.vehicleTypeList)?.let { VehicleTypeTextData(it.title, it) }
    ) {
        val view = requireView()
        data?.let { updateVehicleType(it, view.findViewById(R.id.confirmVehicleTypeIv), view.findViewById(R.id.confirmVehicleTypeTv), view.findViewById(R.id.confirmVehicleTypeCv)) }
    }

    private fun confirm() {
        val journey = journey ?: return
        // Only a card is checked further; any other payment method leaves card null.
        val card = journey.payment?.method as? Card
        // The checks run in order, and only the first that applies acts. If pickupIsDestination is
        // true, nothing more happens here. A failed last payment asks the user to pay now.
        // Disabled card bookings and an expired card each get their own dialog. Only a journey
        // that passes all of these reaches the confirmation dialog.
        when {
            confirmOrderViewModel.pickupIsDestination(journey) -> Unit
            showPaymentMethodViewModel.lastPaymentFailed -> showPayNowDialog()
            card != null && !companyRepository.company.cardBookingsEnabled -> showCardBookingsDisabledDialog()
            // isExpired throws if the card's expiry is not in MM/yy form.
            card?.isExpired() == true -> showExpiredCardDialog()
            else -> showConfirmationDialog()
        }
    }

    override fun onModalDialogResult(requestCode: Int, action: ModalDialogInterface.Action, data: Serializable?) {
        // Only a positive answer to the confirmation dialog creates the pre-auth; other dialogs
        // and answers are ignored here.
        if (requestCode == CONFIRMATION_REQUEST_CODE && action == ModalDialogInterface.Action.POSITIVE) createPreAuth()
    }

    /**
     * A card that must be authenticated goes through the payment checkout first.
     */
    override fun handlePreAuthCreated(preAuthData: PreAuthData) {
        // With no authDetails the journey is booked at once and no dialog is shown.
        val details = preAuthData.authDetails ?: return book()
        pendingPreAuth = preAuthData.pending
        SingleActionModalDialog.showDialog(
            childFragmentManager, ModalIcon.CAR, getString(R.string.confirm_authenticating_title),
            getString(R.string.confirm_authenticating), getString(R.string.default_ok), tag = AUTHENTICATION_DIALOG_TAG
        )
        // The dialog carries AUTHENTICATION_DIALOG_TAG so dismissAuthenticationDialog can close it
        // later. The checkout's result comes back in onActivityResult.
        startActivityForResult(PaymentCheckoutActivity.getIntent(requireContext(), details), AUTHENTICATE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to super alone.
        if (requestCode != AUTHENTICATE_REQUEST_CODE) return
        val result = data?.getSerializableExtra(PaymentCheckoutActivity.EXTRA_AUTHENTICATION_RESULT)
        // The chosen handler gets the result even when it is null, as when the checkout returns no
        // data.
        if (pendingPreAuth) handleAuthenticatePendingResult(result) else handleAuthenticatePreAuthWithMessageResult(result)
        // Booking happens only on a Succeeded result, after the handler has run; any other result
        // leaves the journey unbooked.
        if (result is AuthenticationResult.Succeeded) book()
    }

    private fun book() {
        // Does nothing when there is no current journey.
        journey?.let { confirmOrderViewModel.book(it) }
    }

    /**
     * The no-cars sheet's button opens the pre-booking date picker instead.
     */
    override fun onButtonClicked(type: NoCarsType?) = showPrebookingDatePicker()

    override fun showErrorMessageDialog(message: String) = showErrorDialog(message)
}

/**
 * Marks the checkout activity's result in onActivityResult.
 */
private const val AUTHENTICATE_REQUEST_CODE = 131
