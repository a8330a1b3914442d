package uk.zenmelin.old.domain.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import uk.zenmelin.old.domain.model.journey.Journey

/**
 * The journey being booked. Whoever changes it calls changed(), and CabFragment shows the screen
 * that fits it.
 */
class JourneyRepository {
    val journey = Journey()
    private val _journeyData = MutableLiveData(journey)
    val journeyData: LiveData<Journey> = _journeyData

    fun changed() {
        _journeyData.value = journey
    }
}
