/*
 * Drives Adyen's extra authentication step for one payment. authenticatePayment stores the payment
 * id, obtains the action and publishes it for the screen to run. The redirect or 3DS2 result then
 * goes back to the server under that same id. Every call runs in its own viewModelScope coroutine
 * and reports through LiveData, so authenticatePayment must come first.
 */
package uk.zenmelin.adyen.checkout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.components.model.payments.response.Action
import kotlinx.coroutines.launch
import org.json.JSONObject
import uk.zenmelin.adyen.AuthenticationResult
import uk.zenmelin.common.Result
import uk.zenmelin.old.domain.repository.AppDataRepository
import uk.zenmelin.old.domain.webservice.WebService

class AdyenCheckoutViewModel(private val webService: WebService, private val appDataRepository: AppDataRepository) : ViewModel() {
    var isHandlingRedirectResponse = false
    var isAuthenticatingRedirect = false
        private set
    var isAuthenticating3ds = false
        private set
    /**
     * Written by authenticatePayment and read by submitDetails and cancelAuthenticatable; each new
     * authenticatePayment call replaces it.
     */
    private var paymentId = ""

    val requiredAuthenticationAction = MutableLiveData<Action>()
    val actionLiveData = MutableLiveData<Result<Boolean>>()
    val cancelAuthenticatableLiveData = MutableLiveData<Result<Pair<String, AuthenticationResult>>>()

    fun getAdyenClientKey(): String = appDataRepository.appSettings.adyenClientKey

    fun authenticatePayment(paymentId: String, action: Action?) {
        this.paymentId = paymentId
        viewModelScope.launch {
            try {
                // A caller-supplied action is used as it is; only a null one makes the server
                // request.
                val required = action ?: webService.getAdyenAction(paymentId)
                // The flags change only when an action was obtained, so after a failure they keep
                // their earlier values; an action with a null type clears both.
                isAuthenticatingRedirect = required.type == "redirect"
                // A type of "threeDS2", or any type beginning with it such as "threeDS2Challenge",
                // counts as 3DS2.
                isAuthenticating3ds = required.type?.startsWith("threeDS2") == true
                requiredAuthenticationAction.value = required
            } catch (e: Exception) {
                // A failed fetch is reported on actionLiveData, the same place as the submit
                // result, not on requiredAuthenticationAction.
                actionLiveData.value = Result.Error(e)
            }
        }
    }

    fun handleRedirectAuthenticationResult(data: ActionComponentData) = submitDetails(data)

    fun handleThreeDs2AuthenticationResult(actionComponentData: ActionComponentData) = submitDetails(actionComponentData)

    private fun submitDetails(data: ActionComponentData) {
        viewModelScope.launch {
            actionLiveData.value = try {
                // Null details are sent as an empty JSON object, and the server's Boolean answer
                // becomes the Success value.
                Result.Success(webService.submitAdyenDetails(paymentId, data.details ?: JSONObject()))
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }

    fun cancelAuthenticatable(result: AuthenticationResult) {
        viewModelScope.launch {
            cancelAuthenticatableLiveData.value = try {
                webService.cancelAdyenPayment(paymentId)
                // Success pairs the cancelled payment id with the result the caller passed in,
                // unchanged.
                Result.Success(paymentId to result)
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }
}
