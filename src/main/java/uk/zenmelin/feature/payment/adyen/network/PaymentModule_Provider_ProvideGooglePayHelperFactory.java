/*
 * Supplies the same GooglePayHelper binding as PaymentModule_ProvideGooglePayHelperFactory, but
 * builds it with the static provideGooglePayHelper of the nested PaymentModule.Provider instead of
 * PaymentModule itself. Each get() resolves the PaymentsClient and PaymentUtils providers and
 * calls that nested method anew, because this factory caches nothing. Only the Singleton scope is
 * recorded in ScopeMetadata, and no qualifier is, so both inputs are matched by type.
 */
package uk.zenmelin.feature.payment.adyen.network;

import com.google.android.gms.wallet.PaymentsClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import uk.zenmelin.feature.googlepay.GooglePayHelper;
import uk.zenmelin.feature.googlepay.PaymentUtils;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PaymentModule_Provider_ProvideGooglePayHelperFactory implements Factory<GooglePayHelper> {
  private final Provider<PaymentsClient> paymentsClientProvider;

  private final Provider<PaymentUtils> paymentUtilsProvider;

  public PaymentModule_Provider_ProvideGooglePayHelperFactory(
      Provider<PaymentsClient> paymentsClientProvider,
      Provider<PaymentUtils> paymentUtilsProvider) {
    this.paymentsClientProvider = paymentsClientProvider;
    this.paymentUtilsProvider = paymentUtilsProvider;
  }

  @Override
  public GooglePayHelper get() {
    return provideGooglePayHelper(paymentsClientProvider.get(), paymentUtilsProvider.get());
  }

  public static PaymentModule_Provider_ProvideGooglePayHelperFactory create(
      Provider<PaymentsClient> paymentsClientProvider,
      Provider<PaymentUtils> paymentUtilsProvider) {
    return new PaymentModule_Provider_ProvideGooglePayHelperFactory(paymentsClientProvider, paymentUtilsProvider);
  }

  public static GooglePayHelper provideGooglePayHelper(PaymentsClient paymentsClient,
      PaymentUtils paymentUtils) {
    // If PaymentModule.Provider.provideGooglePayHelper returns null, checkNotNullFromProvides
    // throws a NullPointerException, so callers never receive a null helper.
    return Preconditions.checkNotNullFromProvides(PaymentModule.Provider.provideGooglePayHelper(paymentsClient, paymentUtils));
  }
}
