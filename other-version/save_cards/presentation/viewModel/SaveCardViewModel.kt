/*
 * Turns a successful transaction into a SavedCard and stores it through SavedCardRepository, and
 * passes list and delete requests to that same repository. saveCardIfNeeded is the entry point
 * after a payment. It checks the configuration flag, builds the card through buildSavedCard, and
 * reads the stored list to skip duplicates before writing.
 */
package com.payment.paymentsdk.save_cards.presentation.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails
import com.payment.paymentsdk.save_cards.domain.SavedCardRepository
import com.payment.paymentsdk.save_cards.entities.SavedCard

internal class SaveCardViewModel(app: Application) :
    AndroidViewModel(app) {

    private val application = app
    private val savedCardRepository = SavedCardRepository(app)

    private fun buildSavedCard(transactionDetails: PaymentSdkTransactionDetails?): SavedCard? {
        // A null transaction yields no card, and so does one whose isSuccess is false or null.
        if (transactionDetails == null || transactionDetails.isSuccess != true) return null

        val token = transactionDetails.token
        val transactionRef = transactionDetails.transactionReference
        val cardScheme = transactionDetails.paymentInfo?.cardScheme
        val cardType = transactionDetails.paymentInfo?.cardType
        val description = transactionDetails.paymentInfo?.paymentDescription

        // All five fields are required, so a single missing value, such as a null cardType, drops
        // the whole card instead of saving a partial one.
        return if (token == null || transactionRef == null || cardScheme == null || cardType == null || description == null) null
        else SavedCard(token, transactionRef, cardScheme, cardType, description)
    }

    fun saveCardIfNeeded(
        configDetails: PaymentSdkConfigurationDetails?,
        transactionDetails: PaymentSdkTransactionDetails?
    ) {
        if (configDetails?.showSaveCardsUI != true) return
        val newCard = buildSavedCard(transactionDetails) ?: return
        val existingCards = savedCardRepository.getSavedCards()

        // Duplicates are judged by SavedCard equality through contains, so an equal card that is
        // already stored is not written again.
        if (!existingCards.contains(newCard))
            savedCardRepository.saveCard(newCard)
    }

    fun deleteSavedCard(card: SavedCard) {
        savedCardRepository.deleteCard(card)
    }

    fun getSavedCards(): List<SavedCard> {
        return savedCardRepository.getSavedCards()
    }
}
