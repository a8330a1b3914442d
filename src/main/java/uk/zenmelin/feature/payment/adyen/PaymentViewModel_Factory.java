/*
 * Builds PaymentViewModel instances for Dagger from sixteen dependencies, each held as a
 * javax.inject.Provider. The constructor or the static create method only stores the providers.
 * get() then asks every provider for a value and hands the sixteen results to newInstance, which
 * calls the PaymentViewModel constructor. Nothing is cached here, so each get() produces a new
 * view model. Whether the dependencies inside two view models are shared depends only on what each
 * provider returns.
 */
package uk.zenmelin.feature.payment.adyen;

import com.stripe.android.Stripe;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import uk.zenmelin.common.CoroutineContextProvider;
import uk.zenmelin.feature.bookingFlow.driverEnRoute.useCases.GetCompanyCodeUseCase;
import uk.zenmelin.feature.bookingFlow.journeySummary.useCases.GetCompanyNameUseCase;
import uk.zenmelin.feature.googlepay.usecases.GetIsGooglePayAvailableUseCase;
import uk.zenmelin.feature.payment.accounts.myaccounts.useCases.LeaveAccountUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.AddPaymentMethodUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.DeletePaymentMethodUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.GetAccountsUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.GetAdyenKeysUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.GetCardsUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.GetUserRewardsUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.PostUpdateDefaultPaymentUseCase;
import uk.zenmelin.feature.payment.adyen.useCases.ValidateFieldsUseCase;
import uk.zenmelin.payment.PaymentProviderResolver;

/**
 * ScopeMetadata and QualifierMetadata are empty. No scope is recorded for the view model binding,
 * and no constructor parameter carries a qualifier, so each dependency is matched by its type
 * alone.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PaymentViewModel_Factory implements Factory<PaymentViewModel> {
  // Providers are stored instead of resolved values, so no use case is created until get() runs,
  // and each get() pulls whatever its provider returns at that moment.
  private final Provider<AddPaymentMethodUseCase> addPaymentMethodUseCaseProvider;

  private final Provider<ValidateFieldsUseCase> validateFieldsUseCaseProvider;

  private final Provider<GetCardsUseCase> getCardsUseCaseProvider;

  private final Provider<GetAccountsUseCase> getAccountsUseCaseProvider;

  private final Provider<LeaveAccountUseCase> leaveAccountUseCaseProvider;

  private final Provider<GetUserRewardsUseCase> getUserRewardsUseCaseProvider;

  private final Provider<PostUpdateDefaultPaymentUseCase> postUpdateDefaultPaymentUseCaseProvider;

  private final Provider<DeletePaymentMethodUseCase> deletePaymentMethodUseCaseProvider;

  private final Provider<GetAdyenKeysUseCase> getAdyenKeysUseCaseProvider;

  private final Provider<GetCompanyNameUseCase> getCompanyNameUseCaseProvider;

  private final Provider<GetCompanyCodeUseCase> getCompanyCodeUseCaseProvider;

  private final Provider<GetIsGooglePayAvailableUseCase> getIsGooglePayAvailableUseCaseProvider;

  private final Provider<AuthCardHelper> authCardHelperProvider;

  // Two factories in this document build a Stripe from an Android Context; the component that
  // calls create decides which provider is passed here.
  private final Provider<Stripe> stripeProvider;

  // Despite its name, this holds a provider of CoroutineContextProvider, not an Android Context;
  // it reaches the view model under the parameter name contextProvider.
  private final Provider<CoroutineContextProvider> contextProvider;

  private final Provider<PaymentProviderResolver> paymentProviderResolverProvider;

  // Only assigns the sixteen fields and calls no provider. Its parameter order is the same as in
  // create, newInstance and the PaymentViewModel constructor.
  public PaymentViewModel_Factory(Provider<AddPaymentMethodUseCase> addPaymentMethodUseCaseProvider,
      Provider<ValidateFieldsUseCase> validateFieldsUseCaseProvider,
      Provider<GetCardsUseCase> getCardsUseCaseProvider,
      Provider<GetAccountsUseCase> getAccountsUseCaseProvider,
      Provider<LeaveAccountUseCase> leaveAccountUseCaseProvider,
      Provider<GetUserRewardsUseCase> getUserRewardsUseCaseProvider,
      Provider<PostUpdateDefaultPaymentUseCase> postUpdateDefaultPaymentUseCaseProvider,
      Provider<DeletePaymentMethodUseCase> deletePaymentMethodUseCaseProvider,
      Provider<GetAdyenKeysUseCase> getAdyenKeysUseCaseProvider,
      Provider<GetCompanyNameUseCase> getCompanyNameUseCaseProvider,
      Provider<GetCompanyCodeUseCase> getCompanyCodeUseCaseProvider,
      Provider<GetIsGooglePayAvailableUseCase> getIsGooglePayAvailableUseCaseProvider,
      Provider<AuthCardHelper> authCardHelperProvider, Provider<Stripe> stripeProvider,
      Provider<CoroutineContextProvider> contextProvider,
      Provider<PaymentProviderResolver> paymentProviderResolverProvider) {
    this.addPaymentMethodUseCaseProvider = addPaymentMethodUseCaseProvider;
    this.validateFieldsUseCaseProvider = validateFieldsUseCaseProvider;
    this.getCardsUseCaseProvider = getCardsUseCaseProvider;
    this.getAccountsUseCaseProvider = getAccountsUseCaseProvider;
    this.leaveAccountUseCaseProvider = leaveAccountUseCaseProvider;
    this.getUserRewardsUseCaseProvider = getUserRewardsUseCaseProvider;
    this.postUpdateDefaultPaymentUseCaseProvider = postUpdateDefaultPaymentUseCaseProvider;
    this.deletePaymentMethodUseCaseProvider = deletePaymentMethodUseCaseProvider;
    this.getAdyenKeysUseCaseProvider = getAdyenKeysUseCaseProvider;
    this.getCompanyNameUseCaseProvider = getCompanyNameUseCaseProvider;
    this.getCompanyCodeUseCaseProvider = getCompanyCodeUseCaseProvider;
    this.getIsGooglePayAvailableUseCaseProvider = getIsGooglePayAvailableUseCaseProvider;
    this.authCardHelperProvider = authCardHelperProvider;
    this.stripeProvider = stripeProvider;
    this.contextProvider = contextProvider;
    this.paymentProviderResolverProvider = paymentProviderResolverProvider;
  }

  @Override
  public PaymentViewModel get() {
    // Resolves every provider once, left to right in constructor order, and builds a new
    // PaymentViewModel. If any provider throws, no view model is created. Two calls give two
    // distinct view models that share a dependency only when that provider hands back the same
    // object.
    return newInstance(addPaymentMethodUseCaseProvider.get(), validateFieldsUseCaseProvider.get(), getCardsUseCaseProvider.get(), getAccountsUseCaseProvider.get(), leaveAccountUseCaseProvider.get(), getUserRewardsUseCaseProvider.get(), postUpdateDefaultPaymentUseCaseProvider.get(), deletePaymentMethodUseCaseProvider.get(), getAdyenKeysUseCaseProvider.get(), getCompanyNameUseCaseProvider.get(), getCompanyCodeUseCaseProvider.get(), getIsGooglePayAvailableUseCaseProvider.get(), authCardHelperProvider.get(), stripeProvider.get(), contextProvider.get(), paymentProviderResolverProvider.get());
  }

  // Static equivalent of the constructor that performs no checks on its arguments, so a null
  // provider only fails later, when get() calls it.
  public static PaymentViewModel_Factory create(
      Provider<AddPaymentMethodUseCase> addPaymentMethodUseCaseProvider,
      Provider<ValidateFieldsUseCase> validateFieldsUseCaseProvider,
      Provider<GetCardsUseCase> getCardsUseCaseProvider,
      Provider<GetAccountsUseCase> getAccountsUseCaseProvider,
      Provider<LeaveAccountUseCase> leaveAccountUseCaseProvider,
      Provider<GetUserRewardsUseCase> getUserRewardsUseCaseProvider,
      Provider<PostUpdateDefaultPaymentUseCase> postUpdateDefaultPaymentUseCaseProvider,
      Provider<DeletePaymentMethodUseCase> deletePaymentMethodUseCaseProvider,
      Provider<GetAdyenKeysUseCase> getAdyenKeysUseCaseProvider,
      Provider<GetCompanyNameUseCase> getCompanyNameUseCaseProvider,
      Provider<GetCompanyCodeUseCase> getCompanyCodeUseCaseProvider,
      Provider<GetIsGooglePayAvailableUseCase> getIsGooglePayAvailableUseCaseProvider,
      Provider<AuthCardHelper> authCardHelperProvider, Provider<Stripe> stripeProvider,
      Provider<CoroutineContextProvider> contextProvider,
      Provider<PaymentProviderResolver> paymentProviderResolverProvider) {
    return new PaymentViewModel_Factory(addPaymentMethodUseCaseProvider, validateFieldsUseCaseProvider, getCardsUseCaseProvider, getAccountsUseCaseProvider, leaveAccountUseCaseProvider, getUserRewardsUseCaseProvider, postUpdateDefaultPaymentUseCaseProvider, deletePaymentMethodUseCaseProvider, getAdyenKeysUseCaseProvider, getCompanyNameUseCaseProvider, getCompanyCodeUseCaseProvider, getIsGooglePayAvailableUseCaseProvider, authCardHelperProvider, stripeProvider, contextProvider, paymentProviderResolverProvider);
  }

  // Builds the view model from dependencies that are already resolved, bypassing the providers
  // entirely. get() also routes through here, so both paths reach the same constructor call.
  public static PaymentViewModel newInstance(AddPaymentMethodUseCase addPaymentMethodUseCase,
      ValidateFieldsUseCase validateFieldsUseCase, GetCardsUseCase getCardsUseCase,
      GetAccountsUseCase getAccountsUseCase, LeaveAccountUseCase leaveAccountUseCase,
      GetUserRewardsUseCase getUserRewardsUseCase,
      PostUpdateDefaultPaymentUseCase postUpdateDefaultPaymentUseCase,
      DeletePaymentMethodUseCase deletePaymentMethodUseCase,
      GetAdyenKeysUseCase getAdyenKeysUseCase, GetCompanyNameUseCase getCompanyNameUseCase,
      GetCompanyCodeUseCase getCompanyCodeUseCase,
      GetIsGooglePayAvailableUseCase getIsGooglePayAvailableUseCase,
      AuthCardHelper authCardHelper, Stripe stripe, CoroutineContextProvider contextProvider,
      PaymentProviderResolver paymentProviderResolver) {
    // Arguments are passed by position. All sixteen parameter types differ, so a swap that
    // mismatches types fails to compile. A new constructor parameter has to be threaded through
    // this call, get(), create and the constructor together.
    return new PaymentViewModel(addPaymentMethodUseCase, validateFieldsUseCase, getCardsUseCase, getAccountsUseCase, leaveAccountUseCase, getUserRewardsUseCase, postUpdateDefaultPaymentUseCase, deletePaymentMethodUseCase, getAdyenKeysUseCase, getCompanyNameUseCase, getCompanyCodeUseCase, getIsGooglePayAvailableUseCase, authCardHelper, stripe, contextProvider, paymentProviderResolver);
  }
}
