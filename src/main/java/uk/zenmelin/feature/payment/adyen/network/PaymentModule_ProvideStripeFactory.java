/*
 * Supplies a Stripe client for Dagger by passing an Android Context from an injected provider into
 * PaymentModule.provideStripe. This factory stores no Stripe, so every get() fetches the Context
 * and calls the module method again. The Singleton scope is only recorded in ScopeMetadata.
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
public final class PaymentModule_ProvideStripeFactory implements Factory<Stripe> {
  private final Provider<Context> contextProvider;

  public PaymentModule_ProvideStripeFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Stripe get() {
    return provideStripe(contextProvider.get());
  }

  public static PaymentModule_ProvideStripeFactory create(Provider<Context> contextProvider) {
    return new PaymentModule_ProvideStripeFactory(contextProvider);
  }

  public static Stripe provideStripe(Context context) {
    // A null Stripe from the module method becomes a NullPointerException here rather than
    // reaching an injection site.
    return Preconditions.checkNotNullFromProvides(PaymentModule.provideStripe(context));
  }
}
