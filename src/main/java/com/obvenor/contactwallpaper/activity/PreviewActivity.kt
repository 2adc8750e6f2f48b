/*
 * Shows photos paired with contacts in a RecyclerView and lets the user swap either side before
 * each photo is written to its contact. A photo tap puts a copy into AppConstants.recentPhotos for
 * EditImageActivity and takes the edited photo back from the same slot. A contact tap remembers
 * its row in pendingContactIndex and takes the replacement from SelectContactActivity's result.
 * Saving writes the photos by index, clears the shared AppConstants lists and returns to
 * MainActivity; Back opens DiscardDialog, whose confirm leaves without saving.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.recyclerview.widget.RecyclerView

import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.ContactData
import com.obvenor.contactwallpaper.model.PhotoModel

import app.ui.ContactPhotoAdapter
import app.activity.BaseActivity
import app.common.AppConstants
import app.dialogs.DiscardDialog
import app.contactphoto.isPurchased
import app.contactphoto.show
import app.contactphoto.writeContactPhoto

class PreviewActivity : BaseActivity(), DiscardDialog.DiscardDialogListener {
    /**
     * Refilled from AppConstants.photos each time initData runs.
     */
    private val photos = ArrayList<PhotoModel>()
    /**
     * Created in initData; both launcher callbacks use it, so they rely on initData having run.
     */
    private lateinit var matchAdapter: ContactPhotoAdapter
    /**
     * Row of the photo sent to the editor; -1 until a photo is tapped.
     */
    private var selectedIndex = -1
    /**
     * Row waiting for a contact from SelectContactActivity; -1 means none, and it is reset once a
     * result is applied.
     */
    private var pendingContactIndex = -1
    private var discardDialog: DiscardDialog? = null
    private var adManager: AdManager? = null
    private val contactLauncher =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.data != null) {
                val data = result.data
                val newContact: ContactData? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getSerializableExtra(
                            "contactChange",
                            ContactData::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION") data?.getSerializableExtra("contactChange") as ContactData?
                    }
                // A result with no pending row is dropped, and resetting to -1 keeps a later
                // result from overwriting the same row.
                if (newContact != null && pendingContactIndex != -1) {
                    // Writes into the same shared list the adapter was given, so notifying the row
                    // is enough to redraw it.
                    AppConstants.contacts.set(pendingContactIndex, newContact)
                    matchAdapter.notifyItemChanged(pendingContactIndex)
                    pendingContactIndex = -1
                }
            }
        }
    private val editImageLauncher =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result == null || result.resultCode != 1142) return@registerForActivityResult
            if (selectedIndex == -1 || selectedIndex >= matchAdapter.itemCount) return@registerForActivityResult
            // Reads the editor's output from recentPhotos[0], the slot onPhotoClicked filled; e.g.
            // tapping row 2 and getting 1142 back replaces photos[2].
            photos[selectedIndex] = AppConstants.recentPhotos[0]
            matchAdapter.notifyItemChanged(selectedIndex)
        }

    override fun initViews() {
        if (!isPurchased()) {
            adManager = AdManager(this, lifecycle, "SelectImage")
            adManager?.let {
                val container = findViewById<OneBannerContainer>(R.id.bannerContainer)
                // The collapsible banner is placed in the container's inner frame.
                it.initBannerCollapsible(container.frameContainer, false)
            }
        } else {
            val flAds = findViewById<FrameLayout>(R.id.flAds)
            flAds.show()
        }

        // Built once here; onBackPressed reuses it.
        discardDialog = DiscardDialog(this, this)
        discardDialog?.create()
    }

    override fun initData() {
        // Clearing first keeps repeated initData calls from appending duplicate photos.
        photos.clear()
        photos.addAll(AppConstants.photos)
        matchAdapter = ContactPhotoAdapter(
            this, photos,
            AppConstants.contacts,
            object : ContactPhotoAdapter.ContactPhotoListener {
                override fun onPhotoClicked(position: Int, photo: PhotoModel) {
                    selectedIndex = position
                    // The editor gets a copy of the photo as picked, whose bitmap is its file's, so
                    // an earlier crop is neither cropped again from the file nor overwritten.
                    val picked = AppConstants.photos[position].copy()
                    // Slot 0 is overwritten, or created if the list is empty, so index 0 always
                    // holds the photo just picked.
                    if (AppConstants.recentPhotos.isNotEmpty()) {
                        AppConstants.recentPhotos[0] = picked
                    } else {
                        AppConstants.recentPhotos.add(picked)
                    }
                    editImageLauncher.launch(Intent(this@PreviewActivity, EditImageActivity::class.java))
                }

                override fun onContactClicked(position: Int, contactData: ContactData) {
                    // Remembered so contactLauncher knows which row to replace.
                    setPendingContactIndex(position)
                    val intent = Intent(this@PreviewActivity, SelectContactActivity::class.java)
                    intent.putExtra("isOpenByMatchPhotoContact", true)
                    contactLauncher.launch(intent)
                }
            },
        )
        val rcPreview: RecyclerView = findViewById(R.id.rcPreview)
        rcPreview.adapter = matchAdapter
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            saveContactsAndFinish()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun saveContactsAndFinish() {
        // Pairs contacts and photos by index, so photos must hold at least as many items as
        // contacts or photos[index] throws IndexOutOfBoundsException; with three contacts,
        // photos[0] to photos[2] are written.
        AppConstants.contacts.forEachIndexed { index, contact ->
            writeContactPhoto(photos[index].bitmap, contact)
        }
        // Cleared only after every write, because the loop reads these lists; the next flow then
        // starts with empty shared lists.
        AppConstants.contacts.clear()
        AppConstants.photos.clear()
        AppConstants.recentPhotos.clear()
        // CLEAR_TOP returns to an existing MainActivity in the task and removes the activities
        // stacked above it.
        val intent = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onConfirm() {
        // Confirming the discard leaves without writing any photo; the shared lists are not
        // cleared here.
        finish()
    }

    override fun onBackPressed() {
        // Falls back to a fresh dialog if initViews has not created one.
        if (discardDialog != null) {
            discardDialog?.show()
        } else {
            DiscardDialog(this@PreviewActivity, this@PreviewActivity).show()
        }
    }

    override fun getPaddedView(): ViewGroup? {
        return findViewById<LinearLayout>(R.id.llContent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview
    }

    fun setPendingContactIndex(index: Int) {
        this.pendingContactIndex = index
    }
}
