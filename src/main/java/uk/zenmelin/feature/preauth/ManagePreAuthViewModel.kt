/*
 * Each request goes through post, which runs the call in viewModelScope and publishes Success or
 * Error on the LiveData of the same name, giving a screen one LiveData per operation.
 * createPreAuth and estimatePreAuth also write their result onto the journey passed in, as the
 * pre-auth id and the estimation.
 */
package uk.zenmelin.feature.preauth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import uk.zenmelin.common.Result
import uk.zenmelin.old.domain.ErrorMessageUtil
import uk.zenmelin.old.domain.model.journey.Estimation
import uk.zenmelin.old.domain.model.journey.Journey
import uk.zenmelin.old.domain.webservice.RestApiError
import uk.zenmelin.old.domain.webservice.WebService

/**
 * Asks the server for a journey's price and holds (pre-authorises) or releases its payment.
 */
class ManagePreAuthViewModel(private val webService: WebService) : ViewModel() {
    val createPreAuth = MutableLiveData<Result<PreAuthData>>()
    val releasePreAuth = MutableLiveData<Result<Pair<RestApiError, ErrorMessageUtil.API?>>>()
    val estimate = MutableLiveData<Result<Estimation>>()

    fun createPreAuth(journey: Journey, nonce: String?) = post(createPreAuth) {
        // The journey gets the returned id in string form, so 42 becomes "42", and it is changed
        // only when the call succeeds.
        webService.createPreAuth(journey, nonce).also { journey.preAuthId = it.id.toString() }
    }

    fun estimatePreAuth(journey: Journey) = post(estimate) {
        webService.estimate(journey).also { journey.estimation = it }
    }

    /**
     * Success carries back the error that caused the release, to be shown then.
     */
    fun releasePreAuth(preAuthId: Int, restApiError: RestApiError, api: ErrorMessageUtil.API?) = post(releasePreAuth) {
        webService.releasePreAuth(preAuthId)
        // Reached only if the release call didn't throw.
        restApiError to api
    }

    /**
     * Any exception from call becomes Result.Error, and the LiveData is set from the coroutine on
     * the main thread once the call returns.
     */
    private fun <T> post(liveData: MutableLiveData<Result<T>>, call: suspend () -> T) {
        viewModelScope.launch {
            liveData.value = try {
                Result.Success(call())
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }
}
