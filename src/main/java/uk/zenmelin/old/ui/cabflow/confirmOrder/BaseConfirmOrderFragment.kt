/*
 * Abstract base for the cab flow's order-confirmation fragments: it shares four fragment-scoped
 * view models and reacts to their LiveData by showing modals, pickers and error messages.
 * Prebooking runs date picker, then onDateSelected, then the time picker, then onTimeSelected,
 * which writes pickupAt onto the inherited journey. Payment-method, vehicle-type and no-cars
 * callbacks come back through the implemented interfaces and update that same journey. Observers
 * are registered only from setupObservers, so overrides must keep the super call. Subclasses
 * supply showErrorMessageDialog and may override handlePreAuthCreated to continue after a
 * pre-authorisation succeeds.
 */
package uk.zenmelin.old.ui.cabflow.confirmOrder

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.text.format.DateFormat
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.fragment.app.viewModels
import com.squareup.picasso.Picasso
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone
import timber.log.Timber
import uk.zenmelin.R
import uk.zenmelin.adyen.AuthenticationResult
import uk.zenmelin.common.Result
import uk.zenmelin.feature.estimate.EstimateJourneyViewModel
import uk.zenmelin.feature.googlepay.model.GooglePay
import uk.zenmelin.feature.preauth.ManagePreAuthViewModel
import uk.zenmelin.feature.preauth.PreAuthData
import uk.zenmelin.old.domain.ErrorMessageUtil
import uk.zenmelin.old.domain.core.NScreenParameters
import uk.zenmelin.old.domain.model.Account
import uk.zenmelin.old.domain.model.Card
import uk.zenmelin.old.domain.model.VehicleType
import uk.zenmelin.old.domain.util.analyticsTracking.AnalyticsEvents
import uk.zenmelin.old.domain.webservice.RestApiError
import uk.zenmelin.old.ui.addcard.AddCardActivity
import uk.zenmelin.old.ui.cabflow.BasePaymentFragment
import uk.zenmelin.old.ui.cabflow.ConfirmBookingFragment
import uk.zenmelin.old.ui.cabflow.ConfirmPreBookingFragment
import uk.zenmelin.old.ui.cabflow.EditPreBookFragment
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsBottomSheetDialog
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsBottomSheetInterface
import uk.zenmelin.old.ui.cabflow.noCarsBottomSheet.NoCarsType
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.Cash
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.NewPaymentItem
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodDialog
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodDialogCallback
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodDialogData
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodListItem
import uk.zenmelin.old.ui.dialogs.vehicletypedialog.VehicleTypeDialog
import uk.zenmelin.old.ui.dialogs.vehicletypedialog.VehicleTypeDialogCallback
import uk.zenmelin.ui.input.TimePickerWithMinDialog
import uk.zenmelin.ui.modal.ConfirmationModalDialog
import uk.zenmelin.ui.modal.DoubleActionModalDialog
import uk.zenmelin.ui.modal.ModalIcon
import uk.zenmelin.ui.modal.SingleActionModalDialog
import uk.zenmelin.util.getVehicleType
import uk.zenmelin.util.markerTitleShortened

abstract class BaseConfirmOrderFragment : BasePaymentFragment(), VehicleTypeDialogCallback,
  PaymentMethodDialogCallback,
  NoCarsBottomSheetInterface {

  /**
   * Each view model is scoped to this fragment instance and built by the inherited
   * viewModelFactory, so two confirm screens never share this state.
   */
  protected val confirmOrderViewModel by viewModels<ConfirmOrderViewModel> { viewModelFactory }
  protected val estimateJourneyViewModel by viewModels<EstimateJourneyViewModel> { viewModelFactory }
  protected val showPaymentMethodViewModel by viewModels<ShowPaymentMethodViewModel> { viewModelFactory }
  protected val managePreAuthViewModel by viewModels<ManagePreAuthViewModel> { viewModelFactory }

  /**
   * Default is a no-op, so a subclass that does not override it silently drops a successful
   * pre-authorisation.
   */
  protected open fun handlePreAuthCreated(preAuthData: PreAuthData) {}
  protected abstract fun showErrorMessageDialog(message: String)

  private fun observeCreatePreAuth() {
    // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. Success hands data
    // on, a RestApiError is reported in the booking-create context, any other throwable gets the
    // generic error, and other Result states are ignored.
    managePreAuthViewModel.createPreAuth.observe(viewLifecycleOwner) { result ->
      when (result) {
        is Result.Success -> handlePreAuthCreated(result.data)
        is Result.Error -> {
          val throwable = result.exception
          if (throwable is RestApiError) {
            handleRestApiError(throwable, ErrorMessageUtil.API.BOOKING_CREATE)
          } else {
            showGenericError()
          }
        }
        else -> Unit
      }
    }
  }

  protected open fun observeReleasePreAuth() {
    managePreAuthViewModel.releasePreAuth.observe(viewLifecycleOwner) { result ->
      when (result) {
        is Result.Success -> {
          val data = result.data
          // A successful release carries a pair: the first item is reported as the error and the
          // second as the API context. releasePreAuth passes both into the view model when it
          // starts the release.
          handleRestApiError(data.first, data.second)
        }
        is Result.Error -> {
          // A failed release shows only the generic payment-authentication error.
          showErrorMessageDialog(getString(R.string.bookingFlow_paymentAuthenticationError))
        }
        else -> Unit
      }
    }
  }

  private fun observeDialogEvents() {
    confirmOrderViewModel.showPrebookingDatePickerDialog.observe(viewLifecycleOwner) { data ->
      context?.let {
        // The picker opens on the event's day. Its callback passes data.calendar along, and that
        // calendar is then mutated by every later step.
        val datePickerDialog = DatePickerDialog(
          it,
          { _: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
            onDateSelected(year, month, dayOfMonth, data.minPrebookingTimeEtaMs, data.calendar)
          },
          data.year,
          data.month,
          data.day
        )

        // disable all dates before minimum prebooking time
        datePickerDialog.datePicker.minDate = data.minPrebookingTimeEtaMs
        datePickerDialog.show()
      }
    }
    confirmOrderViewModel.showPickupAndDestinationAreSameModal.observe(viewLifecycleOwner) {
      showPickupAndDestinationIsTheSameDialog()
    }
  }

  private fun onDateSelected(
    year: Int,
    month: Int,
    dayOfMonth: Int,
    minEtaPickupTimeMs: Long,
    initialPickup: Calendar
  ) {
    //    offset of the minimum pickup time from the current time in the company time zone
    val timeOffset = minEtaPickupTimeMs - Calendar.getInstance(companyTimeZone).timeInMillis

    // Only the date fields are replaced, so the calendar keeps its previous time of day.
    initialPickup.set(Calendar.YEAR, year)
    initialPickup.set(Calendar.MONTH, month)
    initialPickup.set(Calendar.DAY_OF_MONTH, dayOfMonth)
    // If the chosen date and kept time fall before the minimum, the calendar is pushed forward by
    // the gap between the minimum and now. Example: now 10:00, minimum 10:30, kept time 10:05
    // today; 10:05 is earlier than 10:30, so 30 minutes are added and the result is 10:35.
    if (initialPickup.timeInMillis < minEtaPickupTimeMs) {
      initialPickup.timeInMillis += timeOffset
    }
    // The adjusted calendar becomes both the time picker's start value and the object its listener
    // writes into.
    showTimePickerDialog(initialPickup, minEtaPickupTimeMs)
  }

  private fun showPickupAndDestinationIsTheSameDialog() {
    SingleActionModalDialog.showDialog(
      childFragmentManager,
      ModalIcon.CAR,
      getString(R.string.error_simple_title),
      getString(R.string.error_body_same_pickup_destination),
      getString(R.string.default_ok)
    )
  }

  private fun showTimePickerDialog(initialPickup: Calendar, minEtaPickupTimeMs: Long) {
    context?.let {
      // The dialog gets the minimum ETA and the calendar so it can limit choosable times. The
      // listener writes the hour and minute into the same calendar before calling onTimeSelected.
      // The 24-hour mode follows the device setting.
      TimePickerWithMinDialog(
        context = it,
        listener = { _: TimePicker, hour: Int, minute: Int ->
          initialPickup[Calendar.HOUR_OF_DAY] = hour
          initialPickup[Calendar.MINUTE] = minute
          onTimeSelected(initialPickup)
        },
        hour = initialPickup.get(Calendar.HOUR_OF_DAY),
        minutes = initialPickup.get(Calendar.MINUTE),
        is24HourView = DateFormat.is24HourFormat(it),
        minPrebookingTimeEtaMs = minEtaPickupTimeMs,
        initialPickup = initialPickup
      ).show()
    }
  }

  /**
   * Overrides must call super, because only this method stores the chosen time on the journey.
   * Seconds are zeroed first. With no journey, nothing is stored.
   */
  @CallSuper
  open fun onTimeSelected(selectedDateTime: Calendar) {
    journey?.let {
      selectedDateTime[Calendar.SECOND] = 0
      it.pickupAt = selectedDateTime.time
    }
  }

  /**
   * The optional nonce is passed through unchanged. The outcome arrives through
   * observeCreatePreAuth.
   */
  protected fun createPreAuth(nonce: String? = null) {
    journey?.let { managePreAuthViewModel.createPreAuth(it, nonce) }
  }

  protected fun estimatePreAuth() {
    journey?.let { managePreAuthViewModel.estimatePreAuth(it) }
  }

  protected fun minPreBookingTime(): Long = companyRepository.minimumPreBookingTime

  /**
   * The modal appears only when the pickup name, destination name and price are all present.
   * Otherwise nothing is shown. Its result is tagged with CONFIRMATION_REQUEST_CODE.
   */
  protected fun showConfirmationDialog() {
    journey?.let {
      val fromShortName = it.pickup?.markerTitleShortened
      val toShortName = it.destination?.markerTitleShortened
      val price = it.estimation?.price

      if (fromShortName != null && toShortName != null && price != null) {
        ConfirmationModalDialog.showDialog(
          childFragmentManager,
          fromShortName,
          toShortName,
          price.toString(),
          CONFIRMATION_REQUEST_CODE
        )
      }
    }
  }

  /**
   * The view model emits the data that observeDialogEvents turns into the date picker.
   */
  protected fun showPrebookingDatePicker() {
    confirmOrderViewModel.showDatePickerDialog()
  }

  protected fun showExpiredCardDialog() {
    SingleActionModalDialog.showDialog(
      childFragmentManager,
      ModalIcon.GHOST,
      getString(R.string.default_error),
      getString(R.string.payment_expiredCardMessage),
      getString(R.string.default_ok)
    )
  }

  protected fun showCardBookingsDisabledDialog() {
    SingleActionModalDialog.showDialog(
      childFragmentManager,
      ModalIcon.GHOST,
      getString(R.string.default_error),
      getString(R.string.payment_cardBookingsDisabledMessage),
      getString(R.string.default_ok)
    )
  }

  /**
   * Callers may swap the negative button label; the default is the standard one.
   */
  protected fun showPayNowDialog(@StringRes negativeTextId: Int = R.string.last_payment_failed_dialog_negative_text) {
    DoubleActionModalDialog.createAndShowDialog(
      childFragmentManager,
      ModalIcon.GHOST,
      getString(R.string.last_payment_failed_dialog_title),
      getString(R.string.last_payment_failed_dialog_message),
      getString(R.string.last_payment_failed_dialog_positive_text),
      getString(negativeTextId),
      124
    )
  }

  protected fun showPaymentMethodDialog(data: PaymentMethodDialogData) {
    PaymentMethodDialog.showDialog(childFragmentManager, data)
  }

  /**
   * Only an OK result from the add-card request is handled. A missing extra, or one that is not a
   * Card, is ignored. A new card is treated as if the user had picked it.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == UPDATE_PAYMENT_CARD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      val newCard = data?.getSerializableExtra("EXTRA_CARD") as? Card
      newCard?.let {
        onPaymentMethodSelected(it)
      }
    }
  }

  /**
   * The view model is always told first. Concrete methods also update the journey's payment. A
   * new-payment item logs an analytics event that depends on the concrete subclass (other
   * subclasses log nothing) and opens AddCardActivity. That activity's card re-enters here through
   * onActivityResult.
   */
  override fun onPaymentMethodSelected(paymentMethodListItem: PaymentMethodListItem) {
    confirmOrderViewModel.onPaymentMethodSelected(paymentMethodListItem)
    when (paymentMethodListItem) {
      is Card, is Account, is Cash, is GooglePay -> {
        journey?.apply { payment?.updateMethod(paymentMethodListItem) }
      }
      is NewPaymentItem -> {
        when (this) {
          is ConfirmPreBookingFragment, is EditPreBookFragment -> {
            analyticsController.sendEventToFirebase(AnalyticsEvents.ADD_NEW_PAYMENT_PREBOOK)
          }
          is ConfirmBookingFragment -> {
            analyticsController.sendEventToFirebase(AnalyticsEvents.ADD_NEW_PAYMENT_ASAP)
          }
        }
        val addCardIntent = Intent(requireContext(), AddCardActivity::class.java)
        startActivityForResult(addCardIntent, UPDATE_PAYMENT_CARD_REQUEST_CODE)
      }
    }
  }

  /**
   * The highlighted entry is the journey's current vehicle type, looked up in the app's vehicle
   * type list.
   */
  protected fun showVehicleTypeDialog() {
    journey?.let {
      VehicleTypeDialog.show(
        it.getVehicleType(appDataRepository.vehicleTypeList).id,
        appDataRepository.vehicleTypeList,
        childFragmentManager
      )
    }
  }

  /**
   * The key is set before the lookup, so the debug log shows the new type. Several keys share one
   * analytics event, and an unmatched key sends none. Drivers are refreshed for the chosen type
   * either way.
   */
  override fun onVehicleTypeSelected(vehicleType: VehicleType) {
    journey?.apply {
      vehicleTypeKey = vehicleType.key
    }
    val vType = journey?.getVehicleType(appDataRepository.vehicleTypeList)
    Timber.d("Vehicle type selected: ${vType?.id} - ${vType?.title}")
    val analyticEvent = when (vehicleType.key) {
      "t",
      "R4",
      "any" -> AnalyticsEvents.CAR_TYPE_ANY
      "aaa" -> AnalyticsEvents.CAR_TYPE_PEDICAB
      "a" -> AnalyticsEvents.CAR_TYPE_EXEC
      "s" -> AnalyticsEvents.CAR_TYPE_4
      "V" -> AnalyticsEvents.CAR_TYPE_6
      "r6" -> AnalyticsEvents.CAR_TYPE_6
      "X" -> AnalyticsEvents.CAR_TYPE_X1
      "s4" -> AnalyticsEvents.CAR_TYPE_SALOON
      "m6" -> AnalyticsEvents.CAR_TYPE_MINIBUS
      "w3" -> AnalyticsEvents.CAR_TYPE_WHEELCHAIR
      "r8" -> AnalyticsEvents.CAR_TYPE_8
      "d" -> AnalyticsEvents.CAR_TYPE_DELIVERS
      else -> null
    }
    analyticEvent?.let { analyticsController.sendEventToFirebase(analyticEvent) }
    homeViewModel.updateDrivers(vehicleType)
  }

  /**
   * Text data sets the title and changes the icon only when it carries a VehicleType. Resource
   * data sets the title, the image and, when a card view is given, the card's enabled state.
   */
  protected fun updateVehicleType(
    vehicleTypeData: VehicleTypeData,
    vehicleTypeIcon: ImageView,
    vehicleTypeText: TextView,
    vehicleTypeCard: CardView? = null
  ) {
    when (vehicleTypeData) {
      is VehicleTypeTextData -> {
        vehicleTypeText.text = vehicleTypeData.title
        vehicleTypeData.vehicleType?.apply {
          updateVehicleTypeIcon(vehicleTypeIcon, this)
        }
      }
      is VehicleTypeResData -> {
        vehicleTypeText.text = getString(vehicleTypeData.titleRes)
        vehicleTypeIcon.setImageResource(vehicleTypeData.imageRes)
        vehicleTypeCard?.isEnabled = vehicleTypeData.cardEnabled
      }
    }
  }

  /**
   * A remote slider image is used when its URL is non-empty. Otherwise the type's drawable is
   * shown. Remote images are fitted into 90 by 45 dp converted to pixels, and a four-seat car
   * drawable is shown if loading fails.
   */
  private fun updateVehicleTypeIcon(vehicleTypeIcon: ImageView, vehicleType: VehicleType) {
    if (vehicleType.sliderImageUrl.isNullOrEmpty()) {
      vehicleTypeIcon.setImageResource(vehicleType.drawableId)
    } else {
      Picasso.with(context)
        .load(vehicleType.sliderImageUrl)
        .centerInside()
        .resize(NScreenParameters.toPx(90f), NScreenParameters.toPx(45f))
        .error(R.drawable.car4_seats)
        .into(vehicleTypeIcon)
    }
  }

  /**
   * Read on every access from the company repository, so it follows the current company.
   */
  protected val companyTimeZone: TimeZone
    get() = companyRepository.company.timezone

  /**
   * Super runs first so base observers exist before these three are attached.
   */
  override fun setupObservers() {
    super.setupObservers()
    observeCreatePreAuth()
    observeReleasePreAuth()
    observeDialogEvents()
  }

  protected fun showNoCarsBottomSheet(type: NoCarsType) {
    NoCarsBottomSheetDialog.showDialog(this, type)
  }

  /**
   * Empty by default; subclasses react to bottom-sheet buttons if they need to.
   */
  override fun onButtonClicked(type: NoCarsType?) {}

  companion object {
    /**
     * 60000 ms is one minute.
     */
    const val MIN_ETA_OFFSET_MS = 60000
    const val REQUEST_CODE_ACCOUNT_VALIDATION = 123
    const val CONFIRMATION_REQUEST_CODE = 130
  }

  /**
   * Canceled, Failed and TimedOut each show their own message. An Error with a RestApiError goes
   * through handleRestApiError with the given API, and any other error shows the generic message.
   * Succeeded, null or unknown results do nothing.
   */
  protected fun handleAuthenticatePreAuthErrorResult(
    result: Serializable?,
    api: ErrorMessageUtil.API = ErrorMessageUtil.API.BOOKING_CREATE
  ) {
    when (result) {
      is AuthenticationResult.Canceled -> {
        showErrorMessageDialog(getString(R.string.bookingFlow_paymentAuthenticationCanceled))
      }
      is AuthenticationResult.Failed -> {
        showErrorMessageDialog(getString(R.string.bookingFlow_paymentAuthenticationFailed))
      }
      is AuthenticationResult.TimedOut -> {
        showErrorMessageDialog(getString(R.string.bookingFlow_paymentAuthenticationTimedOut))
      }
      is AuthenticationResult.Error -> {
        when (val throwable = result.throwable) {
          is RestApiError -> handleRestApiError(throwable, api)
          else -> showErrorMessageDialog(getString(R.string.bookingFlow_paymentAuthenticationError))
        }
      }
      else -> Unit
    }
  }

  /**
   * Success closes the authentication dialog and shows a confirmation. Every other result is
   * delegated to the error handler above.
   */
  protected fun handleAuthenticatePreAuthWithMessageResult(
    result: Serializable?,
    api: ErrorMessageUtil.API = ErrorMessageUtil.API.BOOKING_CREATE
  ) {
    if (result is AuthenticationResult.Succeeded) {
      dismissAuthenticationDialog()
      showSuccessMessage(getString(R.string.bookingFlow_paymentReAuthenticationSucceeded))
    } else {
      handleAuthenticatePreAuthErrorResult(result, api)
    }
  }

  /**
   * Unlike the method above, any non-success, including null, shows one failure message that
   * contains the company phone. requireNotNull throws if that phone is missing.
   */
  protected fun handleAuthenticatePendingResult(authenticationResult: Serializable?) {
    if (authenticationResult is AuthenticationResult.Succeeded) {
      dismissAuthenticationDialog()
      showSuccessMessage(getString(R.string.bookingFlow_paymentReAuthenticationSucceeded))
    } else {
      showErrorMessageDialog(
        getString(
          R.string.bookingFlow_paymentReAuthenticationFailed,
          requireNotNull(companyRepository.company.configs.general.phone)
        )
      )
    }
  }

  /**
   * Nothing is released when there is no journey or no pre-auth id. The error and API are sent
   * along so observeReleasePreAuth can report them after the release.
   */
  protected fun releasePreAuth(
    restApiError: RestApiError,
    api: ErrorMessageUtil.API? = null
  ) {
    journey?.apply {
      val preAuthId = this.preAuthId?.toInt() ?: return
      managePreAuthViewModel.releasePreAuth(preAuthId, restApiError, api)
    }
  }
}

/**
 * File-private. onActivityResult matches it against the add-card request started in
 * onPaymentMethodSelected.
 */
private const val UPDATE_PAYMENT_CARD_REQUEST_CODE = 212
