/*
 * Holds the company's settings and the box-shaped region it serves. An extension sets a view's
 * visibility and text from the delivery button settings.
 */
package uk.zenmelin.old.domain.model.company

import android.view.View
import android.widget.TextView
import java.util.TimeZone
import uk.zenmelin.old.domain.model.DeliveryButtonAction
import uk.zenmelin.util.setVisibleOrGone

data class Company(
    val id: Int,
    val name: String,
    val timezone: TimeZone,
    val minimumPreBookingMinutes: Int,
    val blockedBookings: Boolean,
    val cardBookingsEnabled: Boolean,
    val deliveryButtonSettings: DeliveryButtonSettings,
    val configs: Configs
) {
    data class Configs(val general: General)
    data class General(val phone: String?)
}

/**
 * The area the company serves, as a latitude/longitude box.
 */
data class CompanyRegion(val south: Double, val west: Double, val north: Double, val east: Double) {
    /**
     * Both ranges are inclusive, so a point on the box's edge counts as inside. When west is
     * greater than east, no longitude is contained.
     */
    fun contains(lat: Double, lng: Double) = lat in south..north && lng in west..east
}

data class DeliveryButtonSettings(val visible: Boolean, val title: String?, val action: DeliveryButtonAction, val url: String?)

fun View.applySettings(settings: DeliveryButtonSettings) {
    setVisibleOrGone(settings.visible)
    /**
     * The title is applied only when the view is a TextView. A null title leaves the current text
     * as it was.
     */
    settings.title?.let { (this as? TextView)?.text = it }
}
