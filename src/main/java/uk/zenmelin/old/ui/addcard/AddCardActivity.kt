/*
 * Collects a new card from three text fields. On save it checks number, expiry and holder in that
 * order and marks only the first field that fails. A card that passes goes back to the caller as a
 * Serializable extra with RESULT_OK.
 */
package uk.zenmelin.old.ui.addcard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import uk.zenmelin.R
import uk.zenmelin.old.domain.model.Card

/**
 * Takes a card's number, expiry (MM/yy) and holder and, once they check out, returns the Card.
 */
class AddCardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_card)
        val number = findViewById<EditText>(R.id.addCardNumberEt)
        val expiry = findViewById<EditText>(R.id.addCardExpiryEt)
        val holder = findViewById<EditText>(R.id.addCardHolderEt)
        findViewById<android.view.View>(R.id.addCardSaveBtn).setOnClickListener {
            // The card is built before the checks so its expiry and holder can be tested. It gets
            // id 0 and keeps only the last four digits of the number.
            val card = Card(0, number.text.takeLast(4).toString(), expiry.text.toString(), holder.text.toString().trim())
            val invalid = getString(R.string.addCard_invalid)
            when {
                // Accepts only 12 to 19 plain digits; spaces or dashes fail.
                !number.text.matches(Regex("\\d{12,19}")) -> number.error = invalid
                // The pattern is checked first, so isExpired only parses a valid MM/yy. For
                // example, 13/30 fails the pattern, and a past month fails isExpired.
                !card.expiry.matches(Regex("(0[1-9]|1[0-2])/\\d\\d")) || card.isExpired() -> expiry.error = invalid
                card.holder.isEmpty() -> holder.error = invalid
                else -> {
                    // The caller reads the card back under the EXTRA_CARD key.
                    setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_CARD", card))
                    finish()
                }
            }
        }
    }
}
