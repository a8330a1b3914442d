package uk.zenmelin.old.domain

import android.content.Context
import uk.zenmelin.R
import uk.zenmelin.old.domain.webservice.RestApiError

/**
 * Picks the message shown for a server error on a given API.
 */
object ErrorMessageUtil {
    enum class API { BOOKING_CREATE }

    fun getMessage(context: Context, error: RestApiError, api: API?): String = when (api) {
        API.BOOKING_CREATE -> context.getString(R.string.error_booking_create, error.message)
        null -> error.message ?: context.getString(R.string.default_error)
    }
}
