/*
 * Base activity that makes the window draw edge to edge with the system bars hidden, and wraps its
 * context with LocaleUtils. It registers itself with ActivityRegistry in onCreate and again in
 * onResume, then calls the subclass hooks once the layout is set. getOutputStream hands back a
 * stream through a callback: storage-framework paths get a document file after
 * ensureStoragePermission, and other paths get a plain FileOutputStream. requestPermission keeps
 * one pending callback, which onRequestPermissionsResult resolves for request code 100.
 */
package app.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import dalnerex.DalneRexActivity

import common.LocaleUtils

import com.obvenor.contactwallpaper.R

import app.contactphoto.toPx
import app.contactphoto.statusBarHeight

import app.contactphoto.config
import extensions.getDocumentFile
import extensions.getPermissionString
import extensions.hasExternalStorageAccess
import extensions.hasPermission
import extensions.hasValidTreeUri
import extensions.isPathOnExternalStorage
import extensions.isPathOnSdCard
import extensions.needsStorageAccessFramework
import extensions.pathExists
import app.contactphoto.showErrorToast
import app.contactphoto.showToast

import model.FileDirItem

import platform.SdkUtils

import registry.ActivityRegistry

import storage.StorageAccessRequest

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

abstract class BaseActivity : DalneRexActivity() {

    /**
     * Holds at most one callback. Each requestPermission call replaces it, and it is cleared after
     * delivery or in onDestroy.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Set only when a system permission dialog was started here, so results with code 100 that
     * arrive without such a request are ignored.
     */
    private var pendingPermissionRequest = false

    val viewCache = mutableMapOf<Int, View>()

    private val readRequestCode = 302
    private val permissionRequestCode = 100
    private val writeRequestCode = 301
    private val mediaRequestCode = 300
    private val contactPermissions = arrayOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS
    )
    /**
     * Chosen once by SDK level. Below API 30 both external storage permissions are used, API 33
     * and up uses READ_MEDIA_IMAGES, and for example API 31 falls to READ_EXTERNAL_STORAGE only.
     */
    private val storagePermissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun getContactPermissions(): Array<String> = contactPermissions

    fun getStoragePermissions(): Array<String> = storagePermissions

    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun initData()
    abstract fun initListeners()
    abstract fun getPaddedView(): ViewGroup?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityRegistry.getInstance().register(this)
        // With the decor no longer fitting system windows, content draws under the bars, which is
        // why the padded view below gets status bar height as top padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setupSystemBars()
        setContentView(getLayoutId())

        if (getPaddedView() != null) {
            // Top padding equals the status bar height and bottom padding is 8 converted to
            // pixels, so content stays clear of the bar area.
            getPaddedView()?.setPadding(0, statusBarHeight(), 0, 8.toPx())
        }

        // When bars become visible again, for example after a swipe, setupSystemBars runs again
        // and hides them.
        setupInsetsListener { systemBarsVisible ->
            if (systemBarsVisible) applySystemBars(this)
        }

        // Views, data and listeners are initialised in that order, after the layout is set.
        initViews()
        initData()
        initListeners()
        onBackPressedDispatcher.addCallback(this, createBackCallback())
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionCallback = null
    }

    override fun onResume() {
        super.onResume()
        // Registers on every resume as well as in onCreate.
        ActivityRegistry.getInstance().register(this)
    }

    private fun setupSystemBars() {
        // The !! throws if no insets controller is returned for the decor view.
        val controller = WindowCompat.getInsetsController(window, window.decorView)!!

        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_transparent)
        controller.isAppearanceLightNavigationBars = false
        // Status and navigation bars are both hidden. The behaviour set below lets a swipe show
        // them only transiently.
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.isAppearanceLightStatusBars = false

        window.statusBarColor = ContextCompat.getColor(this, R.color.color_transparent)
        supportActionBar?.hide()
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun setupInsetsListener(visibilityListener: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                applyInsetsListener(visibilityListener, view, insets)
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                onSystemUiVisibilityChanged(visibilityListener, visibility)
            }
        }
    }

    companion object {
        @RequiresApi(Build.VERSION_CODES.R)
        private fun applyInsetsListener(visibilityListener: (Boolean) -> Unit, v: View, insets: WindowInsets): WindowInsets {
            val result = v.onApplyWindowInsets(insets)
            // Visibility is checked against the combined mask of status and navigation bars, and
            // the insets from the view's own handling are returned unchanged.
            val systemBarsVisible = result.isVisible(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            visibilityListener(systemBarsVisible)
            return result
        }

        @Suppress("DEPRECATION")
        private fun onSystemUiVisibilityChanged(visibilityListener: (Boolean) -> Unit, visibility: Int) {
            // On older versions the bars count as visible when the hide-navigation flag is
            // cleared. For example, a visibility of 0 gives true, so the bars are hidden again.
            val barsVisible = (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
            visibilityListener(barsVisible)
        }

        private fun applySystemBars(activity: BaseActivity) {
            activity.setupSystemBars()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The locale wrapper is applied before super, so the activity resolves resources through
        // the wrapped context.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase))
    }

    private fun ensureStoragePermission(path: String, callback: (Boolean) -> Unit): Boolean {
        // The || short-circuits: the SD card check runs only when no external storage request was
        // started.
        val accessRequestPending = requestExternalStorageAccess(path) || requestSdCardAccess(path)
        if (accessRequestPending) {
            StorageAccessRequest.current.register(callback)
            return true
        }
        // With nothing pending, the callback runs synchronously with true and false is returned.
        callback(true)
        return false
    }

    private fun requestSdCardAccess(path: String): Boolean {
        // Applies only on devices without scoped storage and for paths on the SD card.
        val isRestrictedSdCard = !SdkUtils.hasScopedStorage() && isPathOnSdCard(path)
        if (isRestrictedSdCard && (config.sdCardTreeUri.isEmpty() || !hasValidTreeUri(true))) {
            notifySdCardAccessDenied()
            return true
        }
        return false
    }

    private fun requestExternalStorageAccess(path: String): Boolean {
        val isRestrictedStorage = !SdkUtils.hasScopedStorage() &&
                isPathOnExternalStorage(path) &&
                !hasExternalStorageAccess()
        // A request counts as pending when the stored external tree URI is empty or fails
        // validation.
        if (isRestrictedStorage && (config.externalTreeUri.isEmpty() || !hasValidTreeUri(false))) {
            runOnUiThread {
                onExternalStorageAccessNeeded()
            }
            return true
        }
        return false
    }

    private fun notifySdCardAccessDenied() {
        runOnUiThread {
            onSdCardAccessDenied()
        }
    }

    private fun showCouldNotCreateFile(path: String) {
        val baseMessage = getString(R.string.could_not_create_file)
        val message = String.format(baseMessage, path)
        // Clears the stored tree URI whenever a file could not be created.
        config.treeUri = ""
        showToast(message)
    }

    fun getOutputStream(fileDirItem: FileDirItem, tryAlternative: Boolean, callback: (OutputStream?) -> Unit) {
        val targetPath = fileDirItem.path
        if (needsStorageAccessFramework(targetPath)) {
            ensureStoragePermission(targetPath) { success ->
                if (!success) return@ensureStoragePermission

                // If the target has no document file and tryAlternative is set, the parent
                // directory's document file is used instead.
                val documentFile = getDocumentFile(targetPath)
                    ?: if (tryAlternative) getDocumentFile(fileDirItem.parentPath) else null

                if (documentFile == null) {
                    showCouldNotCreateFile(targetPath)
                    callback(null)
                    return@ensureStoragePermission
                }

                val targetExists = pathExists(targetPath)
                val directFile = if (!targetExists) {
                    // A missing target is created under the document file with an empty MIME type
                    // and the item's name. If creation yields null, the target path is looked up
                    // again.
                    documentFile.createFile("", fileDirItem.name) ?: getDocumentFile(targetPath)
                } else {
                    documentFile
                }

                // A stream is opened only for a document that exists. A FileNotFoundException is
                // shown as an error toast and reported as a null stream.
                if (directFile != null && directFile.exists()) {
                    try {
                        callback(applicationContext.contentResolver.openOutputStream(directFile.uri))
                    } catch (e: FileNotFoundException) {
                        showErrorToast(e)
                        callback(null)
                    }
                } else {
                    showCouldNotCreateFile(targetPath)
                    callback(null)
                }
            }
            // Stops the plain File path from also running for storage-framework paths.
            return
        }

        val targetFile = File(targetPath)
        // The result of mkdirs is not checked. If the directory still cannot be written, the
        // FileOutputStream constructor throws and the callback gets null.
        if (targetFile.parentFile?.exists() == false) {
            targetFile.parentFile?.mkdirs()
        }
        try {
            callback(FileOutputStream(targetFile))
        } catch (e: Exception) {
            callback(null)
        }
    }

    private fun onExternalStorageAccessNeeded() {}

    private fun onSdCardAccessDenied() {}

    fun requestPermission(permissionId: Int, callback: (Boolean) -> Unit) {
        // Drops any earlier callback first, so a superseded request never delivers to its old
        // callback.
        permissionCallback = null

        if (hasPermission(permissionId)) {
            callback(true)
        } else {
            pendingPermissionRequest = true
            permissionCallback = callback
            val permission = getPermissionString(permissionId)
            ActivityCompat.requestPermissions(this, arrayOf(permission), permissionRequestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode && pendingPermissionRequest) {
            pendingPermissionRequest = false
            // Reports true only when the first grant result is PERMISSION_GRANTED. An empty result
            // array, as on a cancelled dialog, gives false.
            permissionCallback?.invoke(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            permissionCallback = null
        }
    }
}
