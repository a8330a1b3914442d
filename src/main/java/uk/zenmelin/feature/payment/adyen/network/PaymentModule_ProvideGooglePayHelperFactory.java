/*
 * Supplies a GooglePayHelper for Dagger by calling PaymentModule.provideGooglePayHelper with a
 * PaymentsClient and a PaymentUtils taken from injected providers. get() resolves both providers
 * and passes the values through the static provideGooglePayHelper, which rejects a null result.
 * The factory keeps no instance of its own, so every get() calls the module method again; the
 * Singleton scope appears only as recorded metadata.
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
public final class PaymentModule_ProvideGooglePayHelperFactory implements Factory<GooglePayHelper> {
  private final Provider<PaymentsClient> paymentsClientProvider;

  private final Provider<PaymentUtils> paymentUtilsProvider;

  public PaymentModule_ProvideGooglePayHelperFactory(
      Provider<PaymentsClient> paymentsClientProvider,
      Provider<PaymentUtils> paymentUtilsProvider) {
    this.paymentsClientProvider = paymentsClientProvider;
    this.paymentUtilsProvider = paymentUtilsProvider;
  }

  @Override
  public GooglePayHelper get() {
    return provideGooglePayHelper(paymentsClientProvider.get(), paymentUtilsProvider.get());
  }

  public static PaymentModule_ProvideGooglePayHelperFactory create(
      Provider<PaymentsClient> paymentsClientProvider,
      Provider<PaymentUtils> paymentUtilsProvider) {
    return new PaymentModule_ProvideGooglePayHelperFactory(paymentsClientProvider, paymentUtilsProvider);
  }

  public static GooglePayHelper provideGooglePayHelper(PaymentsClient paymentsClient,
      PaymentUtils paymentUtils) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so a missing helper fails at injection time instead of later inside a caller.
    return Preconditions.checkNotNullFromProvides(PaymentModule.provideGooglePayHelper(paymentsClient, paymentUtils));
  }
}
