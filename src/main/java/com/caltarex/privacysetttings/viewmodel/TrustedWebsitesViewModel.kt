/*
 * Wraps each trusted website from the manager in a TrustedWebsiteItemModel for display. On delete,
 * it removes the underlying entity through the manager and then posts the deleted item to LiveData
 * so observers can update.
 */
package com.caltarex.privacysetttings.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.caltarex.privacysetttings.data.TrustedWebsiteItemModel
import com.caltarex.privacysetttings.service.TrustedWebsitesManager

class TrustedWebsitesViewModel(private val trustedWebsitesManager: TrustedWebsitesManager) : ViewModel() {
    private val deleteTrustedWebsiteLiveData = MutableLiveData<TrustedWebsiteItemModel>()
    val deleteTrustedWebsite: MutableLiveData<TrustedWebsiteItemModel>
        get() = deleteTrustedWebsiteLiveData

    /**
     * Builds a new list on every call; an empty manager result gives an empty list.
     */
    fun getTrustedWebsitesList(): List<TrustedWebsiteItemModel> {
        val trustedWebsites = trustedWebsitesManager.getTrustedWebsitesList()
        val trustedWebsitesItems = mutableListOf<TrustedWebsiteItemModel>()

        trustedWebsites.forEach {
            trustedWebsitesItems.add(TrustedWebsiteItemModel(it))
        }
        return trustedWebsitesItems
    }

    fun deleteTrustedWebsite(trustedWebsiteModel: TrustedWebsiteItemModel) {
        trustedWebsitesManager.deleteTrustedWebsite(trustedWebsiteModel.trustedWebsiteEntity)
        // Set through value rather than postValue, so this must be called on the main thread.
        deleteTrustedWebsiteLiveData.value = trustedWebsiteModel
    }
}
