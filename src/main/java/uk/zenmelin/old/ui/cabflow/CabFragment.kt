/*
 * Picks the screen for the journey each time the home view model's journey data changes. It swaps
 * that screen into the state container only when its class differs, so a change within one screen
 * keeps the existing fragment and its state. Any ETA is then passed to whichever state fragment is
 * shown. An extension below reports a view's height changes.
 */
package uk.zenmelin.old.ui.cabflow

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import uk.zenmelin.R
import uk.zenmelin.feature.bookingFlow.home.HomeViewModel
import uk.zenmelin.old.domain.core.BaseFragment
import uk.zenmelin.old.domain.model.BookingType
import uk.zenmelin.old.domain.model.journey.Journey
import uk.zenmelin.old.domain.model.journey.JourneyState

/**
 * Holds the map and, over it, the screen that fits the journey as it changes.
 */
class CabFragment : BaseFragment() {
    override val layoutResourceId = R.layout.fragment_cab
    private val homeViewModel by activityViewModels<HomeViewModel> { viewModelFactory }

    val currentJourney: Journey?
        get() = homeViewModel.journeyData.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set on every creation and never cleared here, so it refers to the latest CabFragment.
        // Reading it before any has been created throws.
        instance = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        homeViewModel.journeyData.observe(viewLifecycleOwner) { journey ->
            val screen = when {
                journey.state == JourneyState.DRIVER_ENROUTE -> DriverEnRouteFragment.newInstance()
                journey.destination == null -> EnterDestinationFragment.newInstance()
                journey.bookingType == BookingType.PRE_BOOKING -> ConfirmPreBookingFragment()
                else -> ConfirmBookingFragment()
            }
            if (childFragmentManager.findFragmentById(R.id.stateContainer)?.javaClass != screen.javaClass) {
                // commitNow makes the new fragment findable at once, so the ETA update below
                // reaches it.
                childFragmentManager.beginTransaction().replace(R.id.stateContainer, screen).commitNow()
            }
            // Every screen chosen above must be a BaseStateFragment, or this cast throws.
            journey.eta?.let { (childFragmentManager.findFragmentById(R.id.stateContainer) as BaseStateFragment).updateFloatingEta(it) }
        }
    }

    companion object {
        lateinit var instance: CabFragment
            private set
    }
}

/** Calls back with the view's new height whenever a layout changes it. */
fun View.onHeightChanged(callback: (height: Int) -> Unit) =
    addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
        if (bottom - top != oldBottom - oldTop) callback(bottom - top)
    }
