/*
 * Builds a Stripe client from an injected Android Context through the nested
 * PaymentModule.Provider.provideStripe. It mirrors PaymentModule_ProvideStripeFactory except for
 * the class that owns the module method. Every get() reads the Context provider again and calls
 * that method again, since nothing is cached in this factory.
 */
package uk.zenmelin.feature.payment.adyen.network;

import android.content.Context;

import com.stripe.android.Stripe;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PaymentModule_Provider_ProvideStripeFactory implements Factory<Stripe> {
  private final Provider<Context> contextProvider;

  public PaymentModule_Provider_ProvideStripeFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Stripe get() {
    return provideStripe(contextProvider.get());
  }

  public static PaymentModule_Provider_ProvideStripeFactory create(
      Provider<Context> contextProvider) {
    return new PaymentModule_Provider_ProvideStripeFactory(contextProvider);
  }

  public static Stripe provideStripe(Context context) {
    // checkNotNullFromProvides turns a null Stripe into a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(PaymentModule.Provider.provideStripe(context));
  }
}
