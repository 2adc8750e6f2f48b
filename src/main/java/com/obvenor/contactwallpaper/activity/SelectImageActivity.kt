package com.obvenor.contactwallpaper.activity

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AlbumAdapter
import app.ui.ContactSelectAdapter
import app.ui.PhotoSelectAdapter
import app.activity.BaseActivity
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.AlbumPhotoModel
import com.obvenor.contactwallpaper.model.PhotoModel
import com.obvenor.contactwallpaper.model.SelectPhotoModel
import com.obvenor.contactwallpaper.viewcustom.MyGridLayoutManager
import app.common.AppConstants
import app.crop.ExifOrientation
import app.dialogs.DiscardDialog
import app.dialogs.PermissionPhotoDialog
import app.contactphoto.applyColorFilter
import app.contactphoto.hasAnyPermission
import app.contactphoto.hide
import app.contactphoto.show
import app.contactphoto.showBanner
import app.contactphoto.showPopupAd
import loaders.PhotoLoaderCallbacks

/**
 * Screen for selecting images to use as contact photos.
 * Displays gallery images with album/folder navigation and multi-contact selection support.
 */
class SelectImageActivity : BaseActivity(),
    AlbumAdapter.AlbumClickListener,
    PhotoSelectAdapter.PhotoSelectListener,
    DiscardDialog.DiscardDialogListener {

    // List of photos currently displayed in the RecyclerView
    private val photos = arrayListOf<SelectPhotoModel>()

    // All photos loaded from the gallery
    private val allPhotos = arrayListOf<SelectPhotoModel>()

    // Adapters
    private var photoContactAdapter: ContactSelectAdapter? = null
    private var photoAdapter: PhotoSelectAdapter? = null
    private var albumAdapter: AlbumAdapter? = null

    private var confirmBackDialog: DiscardDialog? = null

    // Album panel visibility state
    private var isExpanded = false

    // Ad manager initialized in initViews()
    private var adManager: AdManager? = null

    // Permission launcher handles runtime permission requests
    private val permissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { isGranted -> isGranted }) {
            // If permission granted, load gallery albums
            loadAlbums()
        } else {
            // If permission denied, the result for the last permission decides whether to show a rationale
            var shouldShowRationale = false
            // Each pass overwrites the flag, so earlier permissions' rationale answers are
            // discarded.
            for (permission in getStoragePermissions()) {
                shouldShowRationale = shouldShowRequestPermissionRationale(permission)
            }
            if (shouldShowRationale) showPermissionRationale()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_select_image

    override fun getPaddedView(): ViewGroup? = findViewById<RelativeLayout>(R.id.rlRoot)

    override fun initViews() {
        // "SelectImage" is the screen tag handed to the ad manager.
        val manager = AdManager(this, lifecycle, "SelectImage")
        adManager = manager
        manager.initPopupInApp(null)

        val bannerContainer = findViewById<OneBannerContainer>(R.id.viewBanner)
        showBanner(manager, bannerContainer, true, false)
    }

    /**
     * The contact list's "no photo yet" entries and the done button's check share one convention:
     * an empty string means unselected.
     */
    override fun initData() {
        // Setup RecyclerView for photos
        photoAdapter = PhotoSelectAdapter(this, photos, this)
        findViewById<RecyclerView>(R.id.rvPhoto).apply {
            adapter = photoAdapter
            // Four photos per row.
            layoutManager = MyGridLayoutManager(this@SelectImageActivity, 4)
        }

        // Setup RecyclerView for album list
        albumAdapter = AlbumAdapter(this, AppConstants.albumPhotos, this)
        findViewById<RecyclerView>(R.id.rvAlbum).apply {
            adapter = albumAdapter
            layoutManager = LinearLayoutManager(this@SelectImageActivity, RecyclerView.VERTICAL, false)
        }

        // Check permissions and load albums if granted; else ask for permissions through a dialog
        if (hasAnyPermission(getStoragePermissions())) loadAlbums() else PermissionPhotoDialog(this) { permissionsLauncher.launch(getStoragePermissions()) }.show()

        // Setup contact image selection adapter
        val photoPaths = ArrayList<String>()
        // One empty path per contact, so allPhotoForContact is the same length as
        // AppConstants.contacts and can be indexed by contact position.
        repeat(AppConstants.contacts.size) { photoPaths.add("") }

        photoContactAdapter = ContactSelectAdapter(this, AppConstants.contacts, photoPaths, object : ContactSelectAdapter.ContactSelectCallback {
            override fun onPhotoRemoved() { updateDoneButton() }
        })
        findViewById<RecyclerView>(R.id.rvContact).adapter = photoContactAdapter

        // Initialize discard dialog
        confirmBackDialog = DiscardDialog(this, this).apply { create() }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackButtonClick(it) }
        findViewById<LinearLayout>(R.id.llAlbum).setOnClickListener { onAlbumButtonClick(it) }
        findViewById<FrameLayout>(R.id.layoutAlbum).setOnClickListener { onOverlayClick(it) }
        findViewById<TextView>(R.id.tvDone).setOnClickListener { onDoneClick(it) }
    }

    /**
     * Loads all photos from the device gallery.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadAlbums() {
        // Load photos from gallery, update photos and albums
        LoaderManager.getInstance(this).initLoader(0, Bundle(), PhotoLoaderCallbacks(this, object : PhotoLoaderCallbacks.Callback {
            // Both lists get the full load: allPhotos keeps it, while photos is later swapped for
            // one album's photos.
            override fun onPhotosLoaded(listPhoto: ArrayList<SelectPhotoModel>) {
                photos.clear()
                allPhotos.clear()
                photos.addAll(listPhoto)
                allPhotos.addAll(listPhoto)
                albumAdapter?.apply {
                    notifyDataSetChanged() // Update albums list
                    // Selects the first album by default, matching the photo list, which starts
                    // with all loaded photos.
                    setSelectedPosition(0) // Default select the first album
                }
                photoAdapter?.notifyDataSetChanged() // Update photo adapter list
            }

            override fun onLoadReset() {}
        })).forceLoad()
    }

    /**
     * Called when a photo is selected.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onPhotoSelected(photo: SelectPhotoModel, position: Int) {
        photoContactAdapter?.apply {
            val selectedPosition = selectedPosition // Get the position of the item being selected in adapter
            // Reads the position before it advances, so the photo goes to the contact the user had
            // selected.
            allPhotoForContact[selectedPosition] = photo.path // Update the path of the selected image to the position
            findViewById<RecyclerView>(R.id.rvContact).scrollToPosition(selectedPosition + 1)
            // At the last contact the position stays put, so further picks overwrite that contact.
            // With 3 contacts and position 2, it stays 2.
            if (selectedPosition < itemCount -1) this.selectedPosition = selectedPosition + 1 // Keep selected position to add next photo
            // Redraws the old position and then the new one; when the position did not advance,
            // both calls hit the same row.
            notifyItemChanged(selectedPosition) // Update itemViews
            notifyItemChanged(this.selectedPosition)
            updateDoneButton()
        }
    }

    /**
     * Called when the user selects an album to view.
     */
    override fun onAlbumClick(album: AlbumPhotoModel, position: Int) {
        // Safe to dereference only because initData creates the adapter before any album row can
        // be clicked.
        albumAdapter!!.setSelectedPosition(position)
        updatePhotos(album.listPhoto) // Update photos in the selected album to adapter
        findViewById<TextView>(R.id.tvAlbumName).text = album.name // Update album name
    }

    override fun onConfirm() = finish()

    override fun onBackPressed() {
        when {
            isExpanded -> {
                isExpanded = false
                animateLayout(false)
            }
            confirmBackDialog != null -> confirmBackDialog?.show()
            else -> DiscardDialog(this, this).show()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        photoAdapter?.notifyDataSetChanged()
    }

    private fun onBackButtonClick(v: View) = onBackPressed()

    /**
     * Toggles the album panel when the user taps the album button.
     */
    private fun onAlbumButtonClick(v: View) {
        isExpanded = !isExpanded
        animateLayout(isExpanded)
    }

    /**
     * Closes the album panel when the panel layout is tapped.
     */
    private fun onOverlayClick(v: View) {
        isExpanded = false
        animateLayout(false)
    }

    /**
     * Shows a popup ad, then collects the selected photos and opens the preview screen.
     */
    private fun onDoneClick(v: View) {
        // Every contact needs a photo, so AppConstants.photos stays in step with the contacts.
        if (photoContactAdapter!!.allPhotoForContact.any { it == "" }) return
        // adManager is set in initViews, so this assumes initViews ran before the done button can be
        // tapped.
        showPopupAd(adManager!!, false) {
            // Cleared first so the preview screen receives only this selection, not one left from
            // an earlier visit.
            AppConstants.photos.clear()
            photoContactAdapter!!.apply {
                allPhotoForContact.forEachIndexed { index, path ->
                    val bitmap = BitmapFactory.decodeFile(path)
                    // A file that can't be decoded is removed from its contact, as the remove
                    // button does, so the photos stay in step with the contacts.
                    if (bitmap == null) {
                        allPhotoForContact[index] = ""
                        updateSelection(index)
                    } else {
                        // Turned upright as its EXIF orientation says, as the crop view expects.
                        AppConstants.photos.add(PhotoModel(path, ExifOrientation.applyOrientation(bitmap, path)))
                    }
                }
            }
            if (AppConstants.photos.size < AppConstants.contacts.size) updateDoneButton()
            else startActivity(Intent(this, PreviewActivity::class.java))
        }
    }

    /**
     * Updates done-button visual state according to whether every contact has a selected photo.
     */
    private fun updateDoneButton() {
        photoContactAdapter?.apply {
            val isFinishSelected = allPhotoForContact.all { it != "" }
            findViewById<TextView>(R.id.tvDone).apply {
                setTextColor(ContextCompat.getColor(this@SelectImageActivity, if (isFinishSelected) R.color.black_0d else R.color.color_gray_66))
                background?.let { it.applyColorFilter(ContextCompat.getColor(this@SelectImageActivity, if (isFinishSelected) R.color.app_color else R.color.color_black_33)) }
            }
        }
    }

    /**
     * Animates album panel show/hide and rotates arrow indicator.
     */
    private fun animateLayout(isVisible: Boolean) {
        val duration = 300
        var angle = 180f
        // Hidden means shifted up by the panel's own height. A 600px panel moves to -600.
        val translationY = if (isVisible) 0f else -(findViewById<FrameLayout>(R.id.layoutAlbum).height.toFloat())
        if (!isVisible) angle = 0f

        findViewById<FrameLayout>(R.id.layoutAlbum).animate().translationY(translationY).setDuration(duration.toLong())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Made visible before the slide-in starts so the motion is seen.
                    if (isVisible) findViewById<FrameLayout>(R.id.layoutAlbum).show()
                    // The arrow turns to 180 degrees while the panel opens and back to 0 while it
                    // closes, taking the same 300 ms.
                    findViewById<ImageView>(R.id.ivArrow).animate().rotation(angle).setDuration(duration.toLong()).start()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Hidden only after the slide-out finishes; hiding it earlier would cut the
                    // animation.
                    if (!isVisible) findViewById<FrameLayout>(R.id.layoutAlbum).hide()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).start()
    }

    /**
     * Updates displayed photos according to the selected album.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updatePhotos(listPhotoInAlbum: ArrayList<SelectPhotoModel>) {
        photos.clear()
        photos.addAll(listPhotoInAlbum)
        // The flag is toggled rather than cleared, so it comes out false only if the panel was
        // open when the album was picked.
        isExpanded = !isExpanded
        photoAdapter?.notifyDataSetChanged()
        animateLayout(false)
    }

    private fun showPermissionRationale() {}
}
