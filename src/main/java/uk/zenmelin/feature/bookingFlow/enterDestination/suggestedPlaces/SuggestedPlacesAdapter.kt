/*
 * Shows suggested places as one-TextView rows through ListAdapter, which diffs each new list
 * against the old one. Rows count as the same place when their ids match, and are redrawn when the
 * places differ by equality. Each tap hands the bound place to the listener.
 */
package uk.zenmelin.feature.bookingFlow.enterDestination.suggestedPlaces

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import uk.zenmelin.R
import uk.zenmelin.old.domain.model.PointOfInterest

class SuggestedPlacesAdapter(private val listener: OnSuggestedPlaceClickListener) :
    ListAdapter<PointOfInterest, SuggestedPlacesAdapter.Holder>(Diff) {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * The item layout's root must be a TextView, or the cast throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_suggested_place, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val place = getItem(position)
        /**
         * Name and address go on separate lines, with a null name or blank address left out, so
         * name "Home" with address "" shows just "Home".
         */
        holder.view.text = listOfNotNull(place.name, place.address.ifBlank { null }).joinToString("\n")
        holder.view.setOnClickListener { listener.onSuggestedPlaceClicked(place) }
    }

    private object Diff : DiffUtil.ItemCallback<PointOfInterest>() {
        override fun areItemsTheSame(oldItem: PointOfInterest, newItem: PointOfInterest) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: PointOfInterest, newItem: PointOfInterest) = oldItem == newItem
    }
}
