package uk.zenmelin.old.ui.cabflow

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uk.zenmelin.R
import uk.zenmelin.common.Result
import uk.zenmelin.old.domain.model.journey.JourneyState

/**
 * The state fragments of a booked journey: the driver's picture and rating, then the ETA.
 */
abstract class BaseEnRouteFragment : BaseStateFragment() {
    abstract val journeyState: JourneyState
    override val layoutResourceId = R.layout.fragment_driver_en_route
    val viewModel by viewModels<EnRouteViewModel> { viewModelFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
    }

    open fun setupObservers() {}
}

class EnRouteViewModel : ViewModel() {
    val showEtaLiveData = MutableLiveData<Result<Unit>>()

    /**
     * The ETA replaces the driver's picture and rating once they have been shown for a while.
     */
    fun scheduleShowEta() {
        viewModelScope.launch {
            delay(5000)
            showEtaLiveData.value = Result.Success(Unit)
        }
    }
}
