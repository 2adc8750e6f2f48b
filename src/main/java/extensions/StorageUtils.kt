/*
 * Decides how a file path is reached. Below Android 10, a path on a secondary volume, or on
 * primary shared storage without write permission, goes through a persisted tree URI saved in
 * config. Every other path uses plain File calls. A path is classified by its prefix: the primary
 * storage root or the secondary volume root.
 */
package extensions

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import app.contactphoto.config
import app.contactphoto.isPermissionGranted
import platform.SdkUtils
import java.io.File

// Storage helpers of BaseActivity.getOutputStream: a path on the SD card, or on shared storage
// without the write permission, is written through the tree URI the user granted.

fun Context.getPermissionString(id: Int) = when (id) {
    // Ids 1 and 2 map to the read and write permissions; any other id gives an empty string.
    1 -> Manifest.permission.READ_EXTERNAL_STORAGE
    2 -> Manifest.permission.WRITE_EXTERNAL_STORAGE
    else -> ""
}

fun Context.hasPermission(id: Int) = isPermissionGranted(getPermissionString(id))

fun Context.hasExternalStorageAccess() = hasPermission(2)

private val Context.internalStoragePath: String
    get() = Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')

/**
 * getExternalFilesDirs lists primary storage first, so drop(1) keeps only the other volumes.
 * Cutting at /Android/data turns an app folder such as /storage/ABCD-1234/Android/data/pkg/files
 * into the volume root /storage/ABCD-1234. With no such volume the result is an empty string.
 */
private val Context.sdCardPath: String
    get() = getExternalFilesDirs(null).drop(1).firstOrNull { it != null }
        ?.absolutePath?.substringBefore("/Android/data") ?: ""

fun Context.isPathOnSdCard(path: String) = sdCardPath.isNotEmpty() && path.startsWith(sdCardPath)

fun Context.isPathOnExternalStorage(path: String) = path.startsWith(internalStoragePath)

fun Context.needsStorageAccessFramework(path: String) = !SdkUtils.hasScopedStorage() &&
        (isPathOnSdCard(path) || (isPathOnExternalStorage(path) && !hasExternalStorageAccess()))

fun Context.hasValidTreeUri(isSdCard: Boolean): Boolean {
    val treeUri = if (isSdCard) config.sdCardTreeUri else config.externalTreeUri
    // Only a persisted grant counts, and only if its URI string equals the saved one and it
    // includes write access.
    return contentResolver.persistedUriPermissions.any { it.uri.toString() == treeUri && it.isWritePermission }
}

/** The document of a path under the granted tree, or null when the tree or a folder is missing. */
fun Context.getDocumentFile(path: String): DocumentFile? {
    val onSdCard = isPathOnSdCard(path)
    val treeUri = if (onSdCard) config.sdCardTreeUri else config.externalTreeUri
    if (treeUri.isEmpty()) return null
    val root = if (onSdCard) sdCardPath else internalStoragePath
    var document = DocumentFile.fromTreeUri(this, Uri.parse(treeUri))
    // Strips the root and walks one child per segment. For example, /DCIM/a.jpg visits DCIM, then
    // a.jpg; once a segment is missing, the rest of the walk stays null.
    for (part in path.removePrefix(root).split('/').filter { it.isNotEmpty() }) {
        document = document?.findFile(part)
    }
    return document
}

fun Context.pathExists(path: String) =
    if (needsStorageAccessFramework(path)) getDocumentFile(path)?.exists() == true else File(path).exists()
