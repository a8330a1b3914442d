package uk.zenmelin.old.ui.cabflow

/**
 * Confirms an existing pre-booking again.
 */
class EditPreBookFragment : ConfirmPreBookingFragment()
