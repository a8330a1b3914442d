/*
 * Runs the authentication step for one payment and hands the outcome back to the caller as a
 * parcelable AuthenticationResult. onCreate registers every observer first, then asks
 * PaymentCheckoutViewModel to initialize the payment from the launch extra. A Stripe event leads
 * to confirmPayment, and its answer arrives in onActivityResult. For Adyen details, onResume
 * starts authentication, and the view model's required action is routed to the 3DS2 or redirect
 * component, whose output goes back into AdyenCheckoutViewModel. The view model's flags
 * isHandlingRedirectResponse, isAuthenticatingRedirect and isAuthenticating3ds decide in onResume
 * whether to start, cancel or wait.
 */
package uk.zenmelin.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

import com.adyen.checkout.adyen3ds2.Adyen3DS2Component
import com.adyen.checkout.adyen3ds2.Adyen3DS2Configuration
import com.adyen.checkout.adyen3ds2.exception.Cancelled3DS2Exception
import com.adyen.checkout.core.api.Environment
import com.adyen.checkout.redirect.RedirectComponent
import com.adyen.checkout.redirect.RedirectConfiguration
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams

import dagger.android.AndroidInjection

import javax.inject.Inject

import timber.log.Timber

import uk.zenmelin.adyen.AuthenticationResult
import uk.zenmelin.adyen.checkout.AdyenCheckoutViewModel
import uk.zenmelin.common.Result
import uk.zenmelin.common.ViewModelFactory

class PaymentCheckoutActivity : AppCompatActivity() {
    companion object {
        const val ADYEN_CHECKOUT_SCHEME = "adyencheckout://"
        const val EXTRA_AUTHENTICATION_RESULT = "AUTHENTICATION_RESULT"

        fun getReturnUrl(): String {
            return ADYEN_CHECKOUT_SCHEME + "checkout.example"
        }

        /**
         * Stores the details under "extra-payment-details", the key getPaymentAuthDetails reads
         * back. If the two keys differ, every launch falls back to UnknownPaymentAuthDetails.
         */
        fun getIntent(context: Context, paymentAuthDetails: PaymentAuthDetails): Intent {
            return Intent(context, PaymentCheckoutActivity::class.java).apply {
                putExtras(
                    bundleOf(
                        "extra-payment-details" to paymentAuthDetails
                    )
                )
            }
        }
    }

    /**
     * Assigned only in initializeStripeCheckout. onActivityResult uses it for Stripe details, so
     * the Stripe checkout event must have run before any result arrives.
     */
    private lateinit var stripe: Stripe
    private var publicKey: String = ""
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Both view models come from the injected factory. viewModels resolves lazily, so neither may
     * be touched before AndroidInjection.inject runs in onCreate.
     */
    private val paymentCheckoutViewModel: PaymentCheckoutViewModel by viewModels { viewModelFactory }
    private val adyenCheckoutViewModel: AdyenCheckoutViewModel by viewModels { viewModelFactory }

    /**
     * Created on first access, which is observe3Ds2Authentication in onCreate. Its configuration
     * reads the Adyen client key from adyenCheckoutViewModel, so injection must already be done.
     * It points at the LIVE environment.
     */
    private val adyen3DS2Component: Adyen3DS2Component by lazy {
        Adyen3DS2Component.PROVIDER.get(
            /* owner = */ this,
            /* application = */ application,
            /* configuration = */ Adyen3DS2Configuration.Builder(
                this,
                adyenCheckoutViewModel.getAdyenClientKey()
            ).setEnvironment(Environment.LIVE).build()
        )
    }

    /**
     * Lazy like the 3DS2 component and configured the same way. The first access can come from
     * observeRedirectAuthentication, onNewIntent or the action observer.
     */
    private val redirectComponent: RedirectComponent by lazy {
        RedirectComponent.PROVIDER.get(
            /* owner = */ this,
            /* application = */ application,
            /* configuration = */ RedirectConfiguration.Builder(
                this,
                adyenCheckoutViewModel.getAdyenClientKey()
            ).setEnvironment(Environment.LIVE).build()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the observer setup below, because those calls reach the view
        // models and the lazy components.
        AndroidInjection.inject(this)
        setupObservers()
        observeActionLiveData()
        observeRedirectAuthentication()
        observe3Ds2Authentication()
        observeCancelAuthenticatable()
        // Called last so that every observer is already registered when the view model emits the
        // Stripe, error or Adyen events.
        paymentCheckoutViewModel.initializePayment(getPaymentAuthDetails())
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Only intents whose data starts with the checkout scheme count as a redirect return. The
        // flag is set first so that the onResume which follows neither restarts nor cancels
        // authentication.
        if (intent != null && intent.data?.toString()?.startsWith(ADYEN_CHECKOUT_SCHEME) == true) {
            adyenCheckoutViewModel.isHandlingRedirectResponse = true

            // Make sure the redirect component knows user returned. Only redirect will have this schema.
            redirectComponent.handleIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Acts only for Adyen details and only when no redirect response is being handled. If a
        // redirect is in progress and no response came back, the user resumed without completing
        // it, so the attempt is cancelled. If neither a redirect nor 3DS is in progress,
        // authentication starts. In all other cases it waits.
        if (!adyenCheckoutViewModel.isHandlingRedirectResponse && getPaymentAuthDetails() is AdyenAuthDetails) {
            if (adyenCheckoutViewModel.isAuthenticatingRedirect) {
                // User has returned from backgrounding transaction in another app/browser so transaction abandoned.
                adyenCheckoutViewModel.cancelAuthenticatable(AuthenticationResult.Canceled)
            } else if (!adyenCheckoutViewModel.isAuthenticating3ds) {
                authenticate()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only Stripe details are handled here; a result for any other details type is ignored.
        when (getPaymentAuthDetails()) {
            is StripeAuthDetails -> {
                stripe.onPaymentResult(requestCode, data, object :
                        ApiResultCallback<PaymentIntentResult> {
                    override fun onSuccess(result: PaymentIntentResult) {
                        // Maps each Stripe outcome to the shared result type. For example,
                        // SUCCEEDED becomes Succeeded(isDeferred = false), and any unlisted
                        // outcome becomes an Error that carries the outcome value.
                        val authenticationResult = when (result.outcome) {
                            StripeIntentResult.Outcome.TIMEDOUT -> AuthenticationResult.TimedOut
                            StripeIntentResult.Outcome.CANCELED -> AuthenticationResult.Canceled
                            StripeIntentResult.Outcome.FAILED -> AuthenticationResult.Failed
                            StripeIntentResult.Outcome.SUCCEEDED -> AuthenticationResult.Succeeded(
                                    isDeferred = false
                            )
                            else -> AuthenticationResult.Error(
                                    IllegalStateException("Unexpected stripe payment outcome : ${result.outcome}")
                            )
                        }
                        finishWithResult(authenticationResult)
                    }
                    override fun onError(e: Exception) {
                        finishWithResult(AuthenticationResult.Error(e))
                    }
                })
            }
        }
    }

    /**
     * Falls back to UnknownPaymentAuthDetails when the extra is missing or is not a
     * PaymentAuthDetails, so callers never see null.
     */
    private fun getPaymentAuthDetails(): PaymentAuthDetails =
            (intent.getParcelableExtra<Parcelable>("extra-payment-details") as? PaymentAuthDetails)
                    ?: UnknownPaymentAuthDetails

    /**
     * Initializes Stripe with the publishable key, then confirms the intent from this activity.
     * The authentication result returns through onActivityResult.
     */
    private fun initializeStripeCheckout(clientSecret: String, publicKey: String) {
        PaymentConfiguration.init(this, publicKey)
        stripe = Stripe(this, publicKey)
        val confirmParams = ConfirmPaymentIntentParams.create(clientSecret)
        stripe.confirmPayment(this, confirmParams)
    }

    private fun setupObservers() {
        // Records the key and starts Stripe confirmation for each checkout event the view model
        // emits.
        paymentCheckoutViewModel.stripeCheckoutEvent.observe(this) { stripeCheckout ->
            publicKey = stripeCheckout.publicKey
            initializeStripeCheckout(
                clientSecret = stripeCheckout.clientSecret,
                publicKey = stripeCheckout.publicKey
            )
        }
        paymentCheckoutViewModel.paymentCheckoutErrorEvent.observe(this) { error ->
            finishWithResult(AuthenticationResult.Error(error))
        }
    }

    private fun authenticate() {
        val paymentAuthDetails = getPaymentAuthDetails()
        // Does nothing when the Adyen details carry no id, so no action is requested and the
        // activity stays open.
        if (paymentAuthDetails is AdyenAuthDetails && paymentAuthDetails.id != null) {
            adyenCheckoutViewModel.authenticatePayment(
                paymentId = paymentAuthDetails.id,
                action = paymentAuthDetails.action
            )
        }
    }

    private fun observeActionLiveData() {
        // Routes by action type: both 3DS2 types go to the 3DS2 component and "redirect" goes to
        // the redirect component. Any other type is dropped.
        adyenCheckoutViewModel.requiredAuthenticationAction.observe(this) { action ->
            when (action.type) {
                "threeDS2Fingerprint",
                "threeDS2Challenge" -> {
                    adyen3DS2Component.handleAction(
                        this,
                        action
                    )
                }
                "redirect" -> redirectComponent.handleAction(
                    this,
                    action
                )
            }
        }

        adyenCheckoutViewModel.actionLiveData.observe(this) { actionResult ->
            when (actionResult) {
                is Result.Success -> {
                    // The success payload is the isDeferred flag, passed straight into Succeeded.
                    val isDeferred = actionResult.data
                    finishWithResult(
                            AuthenticationResult.Succeeded(
                                    isDeferred = isDeferred
                            )
                    )
                }
                is Result.Error -> {
                    finishWithResult(AuthenticationResult.Error(actionResult.exception))
                }
            }
        }
    }

    private fun observeRedirectAuthentication() {
        // Redirect details go to the view model, whose outcome comes back through actionLiveData.
        // Errors are logged and turned into a cancellation carrying the error.
        redirectComponent.observe(
            this
        ) { data ->
            adyenCheckoutViewModel.handleRedirectAuthenticationResult(data)
        }
        redirectComponent.observeErrors(
            this
        ) { error ->
            Timber.e(error.exception)
            adyenCheckoutViewModel.cancelAuthenticatable(AuthenticationResult.Error(error.exception))
        }
    }

    private fun observeCancelAuthenticatable() {
        adyenCheckoutViewModel.cancelAuthenticatableLiveData.observe(this) { cancelAuthenticatableResult ->
            when (cancelAuthenticatableResult) {
                is Result.Success -> {
                    // The payload is destructured and only its second component, the
                    // AuthenticationResult, is used.
                    val (_, authenticationResult) = cancelAuthenticatableResult.data
                    finishWithResult(authenticationResult)
                }
                is Result.Error -> {
                    finishWithResult(AuthenticationResult.Error(cancelAuthenticatableResult.exception))
                }
            }
        }
    }

    private fun observe3Ds2Authentication() {
        adyen3DS2Component.observe(
            this
        ) { actionComponentData ->
            adyenCheckoutViewModel.handleThreeDs2AuthenticationResult(
                actionComponentData = actionComponentData
            )
        }
        adyen3DS2Component.observeErrors(
            this
        ) { componentError ->
            Timber.e(componentError.exception)
            // A Cancelled3DS2Exception is reported as Canceled and any other exception as Error.
            // Both go through cancelAuthenticatable, so the activity finishes when
            // cancelAuthenticatableLiveData emits.
            adyenCheckoutViewModel.cancelAuthenticatable(
                if (componentError.exception is Cancelled3DS2Exception) {
                    AuthenticationResult.Canceled
                } else {
                    AuthenticationResult.Error(componentError.exception)
                }
            )
        }
    }

    /**
     * Always returns RESULT_OK, so callers must read the outcome from EXTRA_AUTHENTICATION_RESULT
     * rather than from the result code. The cast requires every AuthenticationResult to be
     * Parcelable.
     */
    private fun finishWithResult(authenticationResult: AuthenticationResult) {
        val resultIntent = Intent().apply {
            putExtra(EXTRA_AUTHENTICATION_RESULT, authenticationResult as Parcelable)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

}
