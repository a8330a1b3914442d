package uk.zenmelin.old.ui.cabflow

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import uk.zenmelin.R
import uk.zenmelin.old.domain.model.LocationType

/**
 * What the text over the map shows: the pin's address and the ETA as a string resource with
 * its minutes.
 */
class MapOverlayViewModel : ViewModel() {
    val address = MutableLiveData<String>()
    val eta = MutableLiveData<Pair<Int, Int?>>()

    /** The map renderer is not rebuilt here, so there are no zoom limits to reset. */
    fun resetMinMaxZoomPreference() = Unit

    fun setAddress(address: String, type: LocationType) {
        this.address.value = address
    }

    fun showEtaLoading(type: LocationType) {
        eta.value = R.string.map_eta_loading to null
    }

    fun showEtaUnavailable(type: LocationType) {
        eta.value = R.string.map_eta_unavailable to null
    }

    fun showEta(eta: Int?, type: LocationType) {
        this.eta.value = R.string.map_eta to eta
    }
}
