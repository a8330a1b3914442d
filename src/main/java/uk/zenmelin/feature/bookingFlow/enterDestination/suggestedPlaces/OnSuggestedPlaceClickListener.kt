/*
 * The callback SuggestedPlacesAdapter calls with the place behind a tapped row.
 */
package uk.zenmelin.feature.bookingFlow.enterDestination.suggestedPlaces

import uk.zenmelin.old.domain.model.PointOfInterest

interface OnSuggestedPlaceClickListener {
    fun onSuggestedPlaceClicked(suggestedPlace: PointOfInterest)
}
