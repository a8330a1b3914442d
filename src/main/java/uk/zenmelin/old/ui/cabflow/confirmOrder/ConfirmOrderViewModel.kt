package uk.zenmelin.old.ui.cabflow.confirmOrder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.launch
import uk.zenmelin.old.domain.model.journey.Journey
import uk.zenmelin.old.domain.model.journey.JourneyState
import uk.zenmelin.old.domain.repository.CompanyRepository
import uk.zenmelin.old.domain.repository.JourneyRepository
import uk.zenmelin.old.domain.webservice.WebService
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.NewPaymentItem
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodListItem

/**
 * Today in the company's time zone, and the earliest pre-booking time.
 */
class DateData(val calendar: Calendar, val year: Int, val month: Int, val day: Int, val minPrebookingTimeEtaMs: Long)

class ConfirmOrderViewModel(
    private val webService: WebService,
    private val companyRepository: CompanyRepository,
    private val journeyRepository: JourneyRepository
) : ViewModel() {
    val showPrebookingDatePickerDialog = MutableLiveData<DateData>()
    val showPickupAndDestinationAreSameModal = MutableLiveData<Unit>()
    val paymentMethod = MutableLiveData(journeyRepository.journey.payment?.method)
    val bookingError = MutableLiveData<Throwable>()

    fun showDatePickerDialog() {
        val today = Calendar.getInstance(companyRepository.company.timezone)
        showPrebookingDatePickerDialog.value = DateData(
            today, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH],
            today.timeInMillis + companyRepository.minimumPreBookingTime
        )
    }

    /**
     * The add-new item is not a choice yet: the card it adds is.
     */
    fun onPaymentMethodSelected(item: PaymentMethodListItem) {
        if (item != NewPaymentItem) paymentMethod.value = item
    }

    /**
     * Shows the modal and answers true when pickup and destination are the same place.
     */
    fun pickupIsDestination(journey: Journey): Boolean {
        val same = journey.pickup?.let { p -> journey.destination?.let { it.lat == p.lat && it.lng == p.lng } } == true
        if (same) showPickupAndDestinationAreSameModal.value = Unit
        return same
    }

    /**
     * Books the journey on its pre-auth; the driver is then on the way.
     */
    fun book(journey: Journey) {
        viewModelScope.launch {
            try {
                journey.eta = webService.book(journey)
                journey.state = JourneyState.DRIVER_ENROUTE
                journeyRepository.changed()
            } catch (e: Exception) {
                bookingError.value = e
            }
        }
    }
}
