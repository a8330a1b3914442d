/*
 * TimePickerDialog that re-checks each wheel change against the minimum and moves the wheels up to
 * it.
 */
package uk.zenmelin.ui.input

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker
import java.util.Calendar

/**
 * A time picker for the day of initialPickup that keeps the picked time at or after
 * minPrebookingTimeEtaMs.
 */
class TimePickerWithMinDialog(
    context: Context,
    listener: OnTimeSetListener,
    hour: Int,
    minutes: Int,
    is24HourView: Boolean,
    private val minPrebookingTimeEtaMs: Long,
    private val initialPickup: Calendar
) : TimePickerDialog(context, listener, hour, minutes, is24HourView) {

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        // The clone leaves initialPickup unchanged; only hour and minute are replaced on the copy.
        val picked = (initialPickup.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
        }
        // Example: the minimum is 10:20 on that day and the wheels move to 10:05. The copy is
        // earlier, so it takes the minimum and the wheels show 10:20.
        if (picked.timeInMillis < minPrebookingTimeEtaMs) {
            picked.timeInMillis = minPrebookingTimeEtaMs
            view.hour = picked.get(Calendar.HOUR_OF_DAY)
            view.minute = picked.get(Calendar.MINUTE)
        }
    }
}
