/*
 * Built around the graph's one cached GooglePayHelper for each PaymentViewModel.
 */
package uk.zenmelin.feature.googlepay.usecases

import uk.zenmelin.feature.googlepay.GooglePayHelper

class GetIsGooglePayAvailableUseCase(googlePayHelper: GooglePayHelper)
