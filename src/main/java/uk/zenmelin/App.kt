/*
 * Sets up the app's dependency wiring. When the app is created, App builds one AppGraph around a
 * BookingServerStandIn as its WebService, and every Android injection request is forwarded to
 * AppGraph.inject. AppGraph owns one of each repository and an AnalyticsController and passes them
 * into the view models it builds. It also caches the Stripe and GooglePayHelper instances behind
 * DoubleCheck providers. View models come from ViewModelFactory, which looks up a Provider by the
 * requested class, and inject hands that factory (and, for fragments, the shared repositories) to
 * the screens. The graph must exist before any injection, so onCreate has to run first.
 */
package uk.zenmelin

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.android.gms.wallet.PaymentsClient
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import dagger.internal.DoubleCheck
import javax.inject.Provider
import timber.log.Timber
import uk.zenmelin.adyen.checkout.AdyenCheckoutViewModel
import uk.zenmelin.common.CoroutineContextProvider
import uk.zenmelin.common.ViewModelFactory
import uk.zenmelin.feature.bookingFlow.driverEnRoute.useCases.GetCompanyCodeUseCase
import uk.zenmelin.feature.bookingFlow.enterDestination.EnterDestinationViewModel
import uk.zenmelin.feature.bookingFlow.home.GetAppSettingsUseCase
import uk.zenmelin.feature.bookingFlow.home.GetCompanyDefaultUseCase
import uk.zenmelin.feature.bookingFlow.home.GetCompanyRegionUseCase
import uk.zenmelin.feature.bookingFlow.home.HomeViewModel
import uk.zenmelin.feature.bookingFlow.home.MeUseCase
import uk.zenmelin.feature.bookingFlow.home.SetDefaultPaymentMethodViewModel
import uk.zenmelin.feature.bookingFlow.journeySummary.useCases.GetCompanyNameUseCase
import uk.zenmelin.feature.estimate.EstimateJourneyViewModel
import uk.zenmelin.feature.googlepay.PaymentUtils
import uk.zenmelin.feature.googlepay.usecases.GetIsGooglePayAvailableUseCase
import uk.zenmelin.feature.map.MapViewModel
import uk.zenmelin.feature.payment.accounts.myaccounts.useCases.LeaveAccountUseCase
import uk.zenmelin.feature.payment.adyen.AuthCardHelper
import uk.zenmelin.feature.payment.adyen.PaymentViewModel
import uk.zenmelin.feature.payment.adyen.PaymentViewModel_Factory
import uk.zenmelin.feature.payment.adyen.network.PaymentModule_Provider_ProvideGooglePayHelperFactory
import uk.zenmelin.feature.payment.adyen.network.PaymentModule_Provider_ProvideStripeFactory
import uk.zenmelin.feature.payment.adyen.useCases.AddPaymentMethodUseCase
import uk.zenmelin.feature.payment.adyen.useCases.DeletePaymentMethodUseCase
import uk.zenmelin.feature.payment.adyen.useCases.GetAccountsUseCase
import uk.zenmelin.feature.payment.adyen.useCases.GetAdyenKeysUseCase
import uk.zenmelin.feature.payment.adyen.useCases.GetCardsUseCase
import uk.zenmelin.feature.payment.adyen.useCases.GetUserRewardsUseCase
import uk.zenmelin.feature.payment.adyen.useCases.PostUpdateDefaultPaymentUseCase
import uk.zenmelin.feature.payment.adyen.useCases.ValidateFieldsUseCase
import uk.zenmelin.feature.preauth.ManagePreAuthViewModel
import uk.zenmelin.old.domain.core.BaseFragment
import uk.zenmelin.old.domain.core.LocationViewModel
import uk.zenmelin.old.domain.repository.AppDataRepository
import uk.zenmelin.old.domain.repository.CompanyRepository
import uk.zenmelin.old.domain.repository.JourneyRepository
import uk.zenmelin.old.domain.repository.UserRepository
import uk.zenmelin.old.domain.util.analyticsTracking.AnalyticsController
import uk.zenmelin.old.domain.webservice.BookingServerStandIn
import uk.zenmelin.old.domain.webservice.WebService
import uk.zenmelin.old.ui.cabflow.EnRouteViewModel
import uk.zenmelin.old.ui.cabflow.MapOverlayViewModel
import uk.zenmelin.old.ui.cabflow.confirmOrder.ConfirmOrderViewModel
import uk.zenmelin.old.ui.cabflow.confirmOrder.ShowPaymentMethodViewModel
import uk.zenmelin.old.ui.navigationdrawer.HomeActivity
import uk.zenmelin.payment.PaymentCheckoutActivity
import uk.zenmelin.payment.PaymentCheckoutViewModel
import uk.zenmelin.payment.PaymentProviderResolver

class App : Application(), HasAndroidInjector {
    /**
     * Lateinit and assigned only in onCreate, so reading it before Application.onCreate has run
     * throws UninitializedPropertyAccessException; the private setter keeps other code from
     * replacing it.
     */
    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        // Planted with no build check, so the Timber.e calls in the view models reach Logcat in
        // every build.
        Timber.plant(Timber.DebugTree())
        // Built once per process; all screens and view models then share the repositories and web
        // service this graph holds.
        graph = AppGraph(this, BookingServerStandIn())
    }

    /**
     * Each object Android asks to inject goes to graph.inject, which fills only the types it
     * matches and leaves any other object unchanged.
     */
    override fun androidInjector() = AndroidInjector<Any> { graph.inject(it) }
}

/**
 * The app's object graph, written by hand where a Dagger component would be generated: it uses
 * the committed Dagger factories and caches the singletons they provide.
 */
class AppGraph(context: Context, val webService: WebService) {
    /**
     * One instance of each store for the whole app. What one view model's use cases write here,
     * such as the user's places, is what another, such as EnterDestinationViewModel, later reads.
     */
    val appDataRepository = AppDataRepository()
    val companyRepository = CompanyRepository()
    val userRepository = UserRepository()
    val journeyRepository = JourneyRepository()
    val analyticsController = AnalyticsController()

    /**
     * DoubleCheck.provider memoises, so the Stripe instance is made on the first get() and reused,
     * and its publishable key is read from PaymentConfiguration only at that moment. The lambda
     * returns the context given to the graph.
     */
    private val stripeProvider = DoubleCheck.provider(PaymentModule_Provider_ProvideStripeFactory.create { context })
    /**
     * Cached the same way: the PaymentsClient and PaymentUtils lambdas run only on the first
     * get(), and every GetIsGooglePayAvailableUseCase receives that same helper.
     */
    private val googlePayHelperProvider = DoubleCheck.provider(
        PaymentModule_Provider_ProvideGooglePayHelperFactory.create({ PaymentsClient() }, { PaymentUtils() })
    )

    /**
     * Keys are matched by exact class, so asking the factory for a view model not listed here, or
     * for a subclass of one, throws IllegalArgumentException. PaymentViewModel's entry is its
     * Dagger factory, fed providers that each build a fresh use case.
     */
    val viewModelFactory = ViewModelFactory(
        mapOf<Class<out ViewModel>, Provider<out ViewModel>>(
            HomeViewModel::class.java to Provider {
                // Each call builds a new view model with new use cases over the shared web service
                // and repositories; ViewModelProvider calls this only when its store has no
                // instance for the class yet.
                HomeViewModel(
                    MeUseCase(webService, userRepository), GetAppSettingsUseCase(webService, appDataRepository, context),
                    GetCompanyDefaultUseCase(webService, companyRepository), GetCompanyRegionUseCase(webService, companyRepository),
                    webService, appDataRepository, companyRepository, journeyRepository
                )
            },
            SetDefaultPaymentMethodViewModel::class.java to Provider { SetDefaultPaymentMethodViewModel(userRepository, journeyRepository) },
            MapOverlayViewModel::class.java to Provider { MapOverlayViewModel() },
            LocationViewModel::class.java to Provider { LocationViewModel(context) },
            MapViewModel::class.java to Provider { MapViewModel(context, companyRepository, journeyRepository) },
            EnterDestinationViewModel::class.java to Provider {
                EnterDestinationViewModel(webService, userRepository, companyRepository, journeyRepository)
            },
            EnRouteViewModel::class.java to Provider { EnRouteViewModel() },
            ConfirmOrderViewModel::class.java to Provider { ConfirmOrderViewModel(webService, companyRepository, journeyRepository) },
            ShowPaymentMethodViewModel::class.java to Provider { ShowPaymentMethodViewModel(userRepository) },
            ManagePreAuthViewModel::class.java to Provider { ManagePreAuthViewModel(webService) },
            EstimateJourneyViewModel::class.java to Provider { EstimateJourneyViewModel() },
            PaymentCheckoutViewModel::class.java to Provider { PaymentCheckoutViewModel(appDataRepository) },
            AdyenCheckoutViewModel::class.java to Provider { AdyenCheckoutViewModel(webService, appDataRepository) },
            PaymentViewModel::class.java to PaymentViewModel_Factory.create(
                { AddPaymentMethodUseCase() }, { ValidateFieldsUseCase() }, { GetCardsUseCase() }, { GetAccountsUseCase() },
                { LeaveAccountUseCase() }, { GetUserRewardsUseCase() }, { PostUpdateDefaultPaymentUseCase() },
                { DeletePaymentMethodUseCase() }, { GetAdyenKeysUseCase() }, { GetCompanyNameUseCase() },
                { GetCompanyCodeUseCase() }, { GetIsGooglePayAvailableUseCase(googlePayHelperProvider.get()) },
                { AuthCardHelper() }, stripeProvider, { CoroutineContextProvider() }, { PaymentProviderResolver() }
            )
        )
    )

    /**
     * Branches are tried in order and the first matching type wins; for an object of any other
     * type this does nothing.
     */
    fun inject(target: Any) {
        when (target) {
            is PaymentCheckoutActivity -> target.viewModelFactory = viewModelFactory
            is HomeActivity -> target.viewModelFactory = viewModelFactory
            is BaseFragment -> {
                // Fragments derived from BaseFragment also get the shared repositories and
                // analytics controller, while the two activities receive only the view model
                // factory.
                target.viewModelFactory = viewModelFactory
                target.appDataRepository = appDataRepository
                target.companyRepository = companyRepository
                target.analyticsController = analyticsController
            }
        }
    }
}
