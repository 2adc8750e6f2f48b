/*
 * Shows the device contacts in a list so the user can pick several of them for the image step, or,
 * when opened in match mode, pick exactly one and return it to the caller. Contact permission is
 * checked or requested first, and contacts load only once access is granted. A shared list in
 * AppConstants.contacts holds the chosen contacts: Continue replaces its contents, and match mode
 * hides those same contacts from the list. The match-mode flag must be read from the intent before
 * any contacts load, because both the list filtering and the tap handling depend on it.
 */
package com.obvenor.contactwallpaper.activity

import app.ui.ContactAdapter
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseActivity
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.ContactData
import app.common.AppConstants
import app.dialogs.DiscardDialog
import app.contactphoto.applyColorFilter
import app.contactphoto.loadContacts as getContacts
import app.contactphoto.hasAnyPermission
import app.contactphoto.hide
import app.contactphoto.hideIf
import app.contactphoto.show
import app.contactphoto.showPopupAd
import app.contactphoto.showToast

class SelectContactActivity : BaseActivity(), DiscardDialog.DiscardDialogListener {
    private val selectedContacts = ArrayList<ContactData>()
    private lateinit var discardDialog: DiscardDialog
    private var openByMatchPhotoContact = false
    private lateinit var adManager: AdManager
    private val rcvContact get() = findViewById<RecyclerView>(R.id.rcvContact)
    private val linear_no_data get() = findViewById<View>(R.id.linear_no_data)
    private val tvContinue get() = findViewById<TextView>(R.id.tvContinue)
    private val tvLimitSelect get() = findViewById<TextView>(R.id.tvLimitSelect)
    private val imgBack get() = findViewById<ImageView>(R.id.imgBack)
    override fun getLayoutId(): Int = R.layout.activity_select_contact
    override fun getPaddedView(): ViewGroup? = findViewById(R.id.layoutAds)
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { handlePermissionResult(it) }
    /**
     * Access to any one of the requested permissions is enough to load contacts. An empty result
     * map counts as denied.
     */
    private fun handlePermissionResult(permissions: Map<String, Boolean>) {
        val anyGranted = permissions.isNotEmpty() && permissions.values.any { it }
        if (anyGranted) loadContacts()
        else {
            var shouldShowRationale = false
            // The results are ORed across every contact permission, so one permission needing a
            // rationale is enough to call the hook.
            for (permission in getContactPermissions()) {
                shouldShowRationale = shouldShowRationale || shouldShowRequestPermissionRationale(permission)
            }
            if (shouldShowRationale)
                onPermissionRationaleNeeded()
        }
    }
    private fun onPermissionRationaleNeeded() {}

    // Index of every contact whose first character differs from the previous contact's.
    private fun getSectionIndices(allContact: ArrayList<ContactData>): ArrayList<Int> {
        val sectionIndices = ArrayList<Int>()
        var lastInitial = ""
        allContact.forEachIndexed { index, contact ->
            if (contact.name.firstOrNull().toString() != lastInitial) {
                sectionIndices.add(index)
                lastInitial = contact.name.firstOrNull().toString()
            }
        }
        return sectionIndices
    }

    private fun loadContacts() {
        showContacts(getContacts())
    }

    private fun showContacts(allContact: ArrayList<ContactData>) {
        // The emptiness check runs before the match-mode removal, so a list that becomes empty
        // after removal still goes to the adapter.
        if (allContact.isNotEmpty()) {
            if (openByMatchPhotoContact) {
                // Removal relies on ContactData equality. The section indices are computed
                // afterwards, so they refer to the filtered list that the adapter shows.
                AppConstants.contacts.forEach {
                    allContact.remove(it)
                }
            }
            rcvContact.adapter = ContactAdapter(
                this,
                allContact,
                selectedContacts,
                getSectionIndices(allContact),
                object : ContactAdapter.ContactSelectListener {
                    override fun onContactSelected(pos: Int, contactData: ContactData) {
                        if (!openByMatchPhotoContact) {
                            // The adapter has already toggled the contact in selectedContacts.
                            updateContinueButton(selectedContacts.isNotEmpty())
                        } else {
                            // Opened to pick a single contact: hand it back to the caller.
                            setResult(14, Intent().putExtra("contactChange", contactData))
                            finish()
                        }
                    }
                })
            rcvContact.show()
            linear_no_data.hide()
        } else {
            rcvContact.hide()
            linear_no_data.show()
        }
    }

    /**
     * Only the colours change here; the button stays clickable, and its click handler checks for
     * an empty selection and shows a toast.
     */
    private fun updateContinueButton(isEnable: Boolean) {
        tvContinue.background?.applyColorFilter(
            ContextCompat.getColor(
                this,
                if (isEnable) R.color.app_color else R.color.color_white_op_10
            )
        )
        tvContinue.setTextColor(
            ContextCompat.getColor(
                this,
                if (isEnable) R.color.color_background_black else R.color.color_gray_4d
            )
        )
    }

    override fun initViews() {
        // adManager is created here and used later by the Continue handler for the popup ad.
        adManager = AdManager(this, lifecycle, "SelectContact")
        adManager.initPopupInApp(null)
        adManager.initBannerCollapsible(
            findViewById<OneBannerContainer>(R.id.bannerContainer).frameContainer,
            false
        )
    }

    override fun initData() {
        // This must be read before loadContacts below, because showContacts filters contacts and
        // picks the tap behaviour from it.
        openByMatchPhotoContact = intent.getBooleanExtra("isOpenByMatchPhotoContact", false)
        tvLimitSelect.hideIf(openByMatchPhotoContact)
        tvContinue.hideIf(openByMatchPhotoContact)

        updateContinueButton(selectedContacts.isNotEmpty())
        if (hasAnyPermission(getContactPermissions())) loadContacts()
        else permissionLauncher.launch(getContactPermissions())
        discardDialog = DiscardDialog(this, this).apply { create() }
    }

    override fun initListeners() {
        tvContinue.setOnClickListener {
            if (selectedContacts.isNotEmpty()) {
                showPopupAd(adManager = adManager, reloadPopupAds = false) {
                    // The current selection replaces the shared list rather than adding to it, and
                    // the next screen opens only from the ad callback.
                    AppConstants.contacts.clear()
                    AppConstants.contacts.addAll(selectedContacts)
                    val intent = Intent(this, SelectImageActivity::class.java)
                    startActivity(intent)
                }
            } else
                showToast(R.string.please_select_contact)
        }
        imgBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // A back press before initData has run falls back to a new dialog.
        if (::discardDialog.isInitialized) discardDialog.show()
        else DiscardDialog(this, this).show()
    }

    /**
     * Confirming in the discard dialog closes this screen.
     */
    override fun onConfirm() {
        finish()
    }

}
