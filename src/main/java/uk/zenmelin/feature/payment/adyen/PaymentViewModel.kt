/*
 * A view model taking sixteen collaborators, ranging from payment-method use cases to a Stripe
 * client and the Google Pay availability check. The app graph supplies them through
 * PaymentViewModel_Factory. It builds fresh use cases for each view model but shares one cached
 * Stripe and one GooglePayHelper. The Stripe instance is made from the publishable key that
 * GetAppSettingsUseCase puts into PaymentConfiguration, so the first PaymentViewModel needs the
 * app settings to have loaded.
 */
package uk.zenmelin.feature.payment.adyen

import androidx.lifecycle.ViewModel
import com.stripe.android.Stripe
import uk.zenmelin.common.CoroutineContextProvider
import uk.zenmelin.feature.bookingFlow.driverEnRoute.useCases.GetCompanyCodeUseCase
import uk.zenmelin.feature.bookingFlow.journeySummary.useCases.GetCompanyNameUseCase
import uk.zenmelin.feature.googlepay.usecases.GetIsGooglePayAvailableUseCase
import uk.zenmelin.feature.payment.accounts.myaccounts.useCases.LeaveAccountUseCase
import uk.zenmelin.feature.payment.adyen.useCases.*
import uk.zenmelin.payment.PaymentProviderResolver

class PaymentViewModel(
    addPaymentMethodUseCase: AddPaymentMethodUseCase,
    validateFieldsUseCase: ValidateFieldsUseCase,
    getCardsUseCase: GetCardsUseCase,
    getAccountsUseCase: GetAccountsUseCase,
    leaveAccountUseCase: LeaveAccountUseCase,
    getUserRewardsUseCase: GetUserRewardsUseCase,
    postUpdateDefaultPaymentUseCase: PostUpdateDefaultPaymentUseCase,
    deletePaymentMethodUseCase: DeletePaymentMethodUseCase,
    getAdyenKeysUseCase: GetAdyenKeysUseCase,
    getCompanyNameUseCase: GetCompanyNameUseCase,
    getCompanyCodeUseCase: GetCompanyCodeUseCase,
    getIsGooglePayAvailableUseCase: GetIsGooglePayAvailableUseCase,
    authCardHelper: AuthCardHelper,
    stripe: Stripe,
    context: CoroutineContextProvider,
    paymentProviderResolver: PaymentProviderResolver
) : ViewModel()
