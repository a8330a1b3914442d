package uk.zenmelin.old.ui.cabflow

/**
 * Confirms a pre-booking: the journey's pickup is at its pickupAt.
 */
open class ConfirmPreBookingFragment : ConfirmBookingFragment()
