/*
 * Shows the driver-en-route screen. When the view is created, it reports the screen and an event
 * to analytics, then asks the view model to schedule the ETA display. The observer added in
 * setupObservers watches showEtaLiveData: a success swaps the driver's picture and rating for the
 * ETA bar and layout, and an error is only logged. updateFloatingEta writes the ETA value and sets
 * the progress bar to either indeterminate or full.
 */
package uk.zenmelin.old.ui.cabflow

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import timber.log.Timber

import uk.zenmelin.R
import uk.zenmelin.common.Result
import uk.zenmelin.old.domain.model.journey.JourneyState
import uk.zenmelin.old.domain.util.analyticsTracking.AnalyticsEvents
import uk.zenmelin.util.setVisibleOrGone

class DriverEnRouteFragment : BaseEnRouteFragment() {

    companion object {
        fun newInstance(): DriverEnRouteFragment {
            return DriverEnRouteFragment()
        }

        /**
         * updateFloatingEta compares eta with this exact value: only an eta of 1 gives a
         * determinate bar, and 0, 2 or any other value keeps it indeterminate.
         */
        private const val INDETERMINATE_ETA_THRESHOLD = 1
        private const val MAX_PROGRESS = 100
    }

    override val journeyState: JourneyState = JourneyState.DRIVER_ENROUTE

    /**
     * The observer is bound to viewLifecycleOwner, so it stops with the view, and it must be
     * registered only while a view exists.
     */
    private fun observeShowEta() = viewModel.showEtaLiveData.observe(viewLifecycleOwner) {
        when (it) {
            is Result.Success -> {
                showEta()
            }
            is Result.Error -> {
                Timber.e(it.exception)
            }
        }
    }

    /**
     * Replaces the driver's picture and rating with the ETA bar and layout; requireView throws if
     * there is no view.
     */
    private fun showEta() {
        requireView().findViewById<AppCompatImageView>(R.id.driverPictureIv).setVisibleOrGone(false)
        requireView().findViewById<AppCompatTextView>(R.id.driverRatingTv).setVisibleOrGone(false)
        requireView().findViewById<ProgressBar>(R.id.driverEtaPb).setVisibleOrGone(true)
        requireView().findViewById<LinearLayout>(R.id.driverEtaLl).setVisibleOrGone(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsController.reportScreen(requireActivity(), AnalyticsEvents.SCREEN_DRIVER_EN_ROUTE)
        analyticsController.sendEventToFirebase(AnalyticsEvents.DRIVER_EN_ROUTE)

        viewModel.scheduleShowEta()
    }

    override fun setupObservers() {
        super.setupObservers()
        observeShowEta()
    }

    /**
     * Does nothing when there is no view. For example, eta 5 shows "5" with an indeterminate bar,
     * and eta 1 shows "1" with the bar full at 100.
     */
    override fun updateFloatingEta(eta: Int) {
        view?.also { view ->
            view.findViewById<TextView>(R.id.driverEtaValueTv).text = "$eta"

            if (eta == INDETERMINATE_ETA_THRESHOLD) {
                view.findViewById<ProgressBar>(R.id.driverEtaPb).isIndeterminate = false
                view.findViewById<ProgressBar>(R.id.driverEtaPb).progress = MAX_PROGRESS
            } else {
                view.findViewById<ProgressBar>(R.id.driverEtaPb).isIndeterminate = true
            }
        }
    }
}
