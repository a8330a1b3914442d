/*
 * Names the events the app tracks, together with a controller that reports single events and
 * screens under one log tag.
 */
package uk.zenmelin.old.domain.util.analyticsTracking

import android.app.Activity
import timber.log.Timber

enum class AnalyticsEvents {
    OPEN_ADDRESS_PAGE, SCREEN_DRIVER_EN_ROUTE, DRIVER_EN_ROUTE, SCREEN_HOME_SCREEN, ACTION_BOOK_TO_DESTINATION,
    PREBOOK, CURRENT_LOCATION, EDIT_LOCATION_PIN, SEARCH_NEW_LOCATION, PREBOOK_NO_CARS,
    ADD_NEW_PAYMENT_PREBOOK, ADD_NEW_PAYMENT_ASAP, CAR_TYPE_ANY, CAR_TYPE_PEDICAB, CAR_TYPE_EXEC, CAR_TYPE_4,
    CAR_TYPE_6, CAR_TYPE_X1, CAR_TYPE_SALOON, CAR_TYPE_MINIBUS, CAR_TYPE_WHEELCHAIR, CAR_TYPE_8, CAR_TYPE_DELIVERS
}

/**
 * Stands in for Firebase Analytics, which is not rebuilt: each event and screen is logged through Timber.
 */
class AnalyticsController {
    fun sendEventToFirebase(event: AnalyticsEvents) {
        Timber.tag(TAG).i("event %s", event)
    }

    fun reportScreen(activity: Activity, event: AnalyticsEvents) {
        // simpleName is the activity's class name without its package.
        Timber.tag(TAG).i("screen %s on %s", event, activity.javaClass.simpleName)
    }

    companion object {
        const val TAG = "Analytics"
    }
}
