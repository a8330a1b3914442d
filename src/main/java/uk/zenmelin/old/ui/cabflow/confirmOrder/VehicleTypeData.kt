/*
 * Sealed row data for a vehicle-type card: free text with an optional VehicleType, or string and
 * drawable resources plus an enabled flag.
 */
package uk.zenmelin.old.ui.cabflow.confirmOrder

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import uk.zenmelin.old.domain.model.VehicleType

sealed class VehicleTypeData

class VehicleTypeTextData(val title: CharSequence?, val vehicleType: VehicleType?) : VehicleTypeData()

class VehicleTypeResData(@StringRes val titleRes: Int, @DrawableRes val imageRes: Int, val cardEnabled: Boolean) : VehicleTypeData()
