/*
 * Stand-in for Google Play services' PaymentsClient (play-services-wallet is not served here).
 * The app only passes it around as a type; no member is called.
 */
package com.google.android.gms.wallet;

public class PaymentsClient {
}
