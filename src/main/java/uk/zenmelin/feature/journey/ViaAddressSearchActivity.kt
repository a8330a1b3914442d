package uk.zenmelin.feature.journey

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.google.android.gms.maps.model.LatLng
import java.util.Date

/**
 * The search for a via point, opened with the pickup and its time; it shows what it was given.
 */
class ViaAddressSearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pickup = intent.getParcelableExtra<LatLng>(PICKUP)
        setContentView(TextView(this).apply {
            text = "${pickup?.latitude}, ${pickup?.longitude} ${intent.getSerializableExtra(PICKUP_AT) ?: ""}"
        })
    }

    companion object {
        const val PICKUP = "pickup"
        const val PICKUP_AT = "pickupAt"

        fun createExtras(pickup: LatLng, pickupAt: Date?) = bundleOf(PICKUP to pickup, PICKUP_AT to pickupAt)
    }
}
