/*
 * Builds its form in code, an address field above a save button, from the favourite and optional
 * place extras that getIntent stores. The save click copies the favourite and returns the copy as
 * the activity result.
 */
package uk.zenmelin.old.ui.navigationdrawer.settings.activities.favoriteplaces

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import uk.zenmelin.R
import uk.zenmelin.old.domain.model.PointOfInterest

/**
 * Edits a favourite place's address, offering the given place's; saving returns the favourite
 * under "poi", at that place when one was given.
 */
class AddEditFavoritePlaceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The favourite extra is required: the cast to a non-null type throws when it is missing,
        // while place may be absent.
        val favourite = intent.getSerializableExtra(FAVOURITE) as PointOfInterest
        val place = intent.getSerializableExtra(PLACE) as PointOfInterest?
        val address = EditText(this).apply { setText(place?.address ?: favourite.address) }
        val save = Button(this).apply {
            setText(R.string.home_save)
            setOnClickListener {
                // copy keeps every other field. The typed address is trimmed, and each coordinate
                // comes from place when one is given, so with no place only the address changes.
                val saved = favourite.copy(
                    address = address.text.toString().trim(),
                    lat = place?.lat ?: favourite.lat,
                    lng = place?.lng ?: favourite.lng
                )
                setResult(RESULT_OK, Intent().putExtra("poi", saved))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(address)
            addView(save)
        })
        title = favourite.name
    }

    companion object {
        private const val FAVOURITE = "favourite"
        private const val PLACE = "place"

        fun getIntent(context: Context, favourite: PointOfInterest, place: PointOfInterest?): Intent =
            Intent(context, AddEditFavoritePlaceActivity::class.java).putExtra(FAVOURITE, favourite).putExtra(PLACE, place)
    }
}
