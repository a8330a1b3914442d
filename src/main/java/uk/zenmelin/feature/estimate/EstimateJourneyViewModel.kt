/*
 * A view model with no state, created through the app's ViewModelFactory.
 */
package uk.zenmelin.feature.estimate

import androidx.lifecycle.ViewModel

class EstimateJourneyViewModel : ViewModel()
