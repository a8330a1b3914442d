/*
 * Shows, as one plain TextView, the search type and pickup coordinates it was started with.
 * getIntent builds the start intent, and onCreate reads its pickup and searchType extras back by
 * the same literal keys.
 */
package uk.zenmelin.old.ui.cabflow.addresssearch

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.model.LatLng
import uk.zenmelin.feature.addresssearch.SearchType

/**
 * The address search, opened with the pickup to search around; it shows what it was given.
 */
class AddressSearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pickup = intent.getParcelableExtra<LatLng>("pickup")
        setContentView(TextView(this).apply {
            // String templates print a missing extra or pickup as "null", so a start without
            // getIntent shows "null null, null" instead of failing.
            text = "${intent.getSerializableExtra("searchType")} ${pickup?.latitude}, ${pickup?.longitude}"
        })
    }

    companion object {
        fun getIntent(activity: FragmentActivity, pickup: LatLng, searchType: SearchType, fastTrack: Boolean): Intent =
            Intent(activity, AddressSearchActivity::class.java)
                .putExtra("pickup", pickup).putExtra("searchType", searchType).putExtra("fastTrack", fastTrack)
    }
}
