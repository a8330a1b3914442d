/*
 * The ways an authentication can end. They are Parcelable and Serializable so they can travel in
 * an Intent or Bundle; only Succeeded and Error carry data.
 */
package uk.zenmelin.adyen

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

sealed class AuthenticationResult : Parcelable, Serializable {
    @Parcelize
    object Canceled : AuthenticationResult()

    @Parcelize
    object Failed : AuthenticationResult()

    @Parcelize
    object TimedOut : AuthenticationResult()

    @Parcelize
    data class Succeeded(val isDeferred: Boolean) : AuthenticationResult()

    @Parcelize
    data class Error(val throwable: Throwable) : AuthenticationResult()
}
