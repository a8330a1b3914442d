/*
 * Caches the signed-in user's profile, payment options, rewards and places. The fields start empty
 * and are replaced by whoever assigns them.
 */
package uk.zenmelin.old.domain.repository

import uk.zenmelin.old.domain.model.Account
import uk.zenmelin.old.domain.model.Card
import uk.zenmelin.old.domain.model.PointOfInterest
import uk.zenmelin.old.domain.model.User
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.Cash
import uk.zenmelin.old.ui.dialogs.paymentmethoddialog.PaymentMethodListItem

/**
 * The signed-in user's data, as last fetched.
 */
class UserRepository {
    var user: User? = null
    var accounts: List<Account> = emptyList()
    var cards: List<Card> = emptyList()
    var rewards = 0
    var recentPlaces: List<PointOfInterest> = emptyList()
    var favouritePlaces: List<PointOfInterest> = emptyList()

    /**
     * Recomputed on each read: the first card flagged as default, otherwise Cash. It is therefore
     * never null, even with no cards.
     */
    val defaultPaymentMethod: PaymentMethodListItem
        get() = cards.firstOrNull { it.isDefault } ?: Cash
}
