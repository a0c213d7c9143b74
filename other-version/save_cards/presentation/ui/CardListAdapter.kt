/*
 * Binds a mutable list of saved cards to RecyclerView rows that show a brand icon, the scheme name
 * and the masked number. Each row reports taps through two callbacks that receive the card and its
 * adapter position at tap time. A delete tap also removes that card from the same list the adapter
 * reads from. Setting deleteMode rebinds every row, so each delete button's visibility follows the
 * flag.
 */
package com.payment.paymentsdk.save_cards.presentation.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.payment.paymentsdk.creditcard.view.cardform.utils.CardBrand
import com.payment.paymentsdk.databinding.CardItemBinding
import com.payment.paymentsdk.save_cards.entities.SavedCard
import java.util.Locale

class CardListAdapter(
    private val cards: MutableList<SavedCard>,
    private val onCardDeleted: (SavedCard, Int) -> Unit,
    private val onSelectCard: (SavedCard, Int) -> Unit
) : RecyclerView.Adapter<CardListAdapter.CardViewHolder>() {

    // Shows or hides the delete button on every row
    var deleteMode: Boolean = false
        set(value) {
            field = value
            // Every row is rebound so that onBindViewHolder reapplies the button visibility. With
            // an empty list the range is zero and nothing is redrawn.
            notifyItemRangeChanged(0, cards.size)
        }

    inner class CardViewHolder(binding: CardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val brandImage: ImageView = binding.img
        val schemeText: TextView = binding.scheme
        val maskedText: TextView = binding.noMasked
        val deleteButton: AppCompatImageButton = binding.delete
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = cards[position]

        // The scheme is uppercased with Locale.ENGLISH, so "visa" becomes "VISA" whatever the
        // device locale is. valueOf throws if the result names no CardBrand constant.
        holder.brandImage.setImageResource(
            CardBrand.valueOf(card.scheme.uppercase(Locale.ENGLISH)).getIconResource()
        )
        holder.schemeText.text = card.scheme
        holder.maskedText.text = card.noMasked

        holder.deleteButton.visibility = if (deleteMode) View.VISIBLE else View.GONE

        holder.deleteButton.setOnClickListener {
            // The position is read at the tap, as removals above shift it after binding. The
            // callback runs before the card leaves the list, so it still sees the card there.
            val index = holder.adapterPosition
            onCardDeleted(card, index)
            // The card is removed by equality, so the first element equal to it goes.
            cards.remove(card)
            notifyItemRemoved(index)
        }

        holder.itemView.setOnClickListener {
            // The position is read at tap time for the same reason as in the delete listener.
            onSelectCard(card, holder.adapterPosition)
        }
    }

    override fun getItemCount() = cards.size
}
