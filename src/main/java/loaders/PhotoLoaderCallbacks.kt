/*
 * Loader callbacks. onCreateLoader queries the image store for the id and file path, sorted by
 * date added. onLoadFinished turns the rows into photo models and albums, and onLoaderReset only
 * forwards to the callback. The albums are written into the shared AppConstants list before the
 * callback receives the flat photo list.
 */
package loaders

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.common.AppConstants
import app.contactphoto.getLongValue
import app.contactphoto.getStringValue
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.AlbumPhotoModel
import com.obvenor.contactwallpaper.model.SelectPhotoModel
import java.io.File

/**
 * Loads the device's images, newest first, and rebuilds AppConstants.albumPhotos: an album of all
 * photos, then one album per folder.
 */
class PhotoLoaderCallbacks(
    private val context: Context,
    private val callback: Callback
) : LoaderManager.LoaderCallbacks<Cursor> {

    interface Callback {
        fun onPhotosLoaded(listPhoto: ArrayList<SelectPhotoModel>)
        fun onLoadReset()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> = CursorLoader(
        context,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
        null,
        null,
        MediaStore.Images.Media.DATE_ADDED + " DESC"
    )

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val photos = ArrayList<SelectPhotoModel>()
        val folders = LinkedHashMap<String, AlbumPhotoModel>()
        if (data != null && data.moveToFirst()) {
            do {
                // Rows without a file path are skipped; inside a do-while, continue still reaches
                // moveToNext.
                val path = data.getStringValue(MediaStore.Images.Media.DATA) ?: continue
                val uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    data.getLongValue(MediaStore.Images.Media._ID)
                )
                val photo = SelectPhotoModel(path, uri)
                photos.add(photo)
                // A path with no parent folder still goes into the flat list but joins no folder
                // album.
                val folder = File(path).parentFile ?: continue
                // The first photo seen, the newest under this sort, gives the album its cover URI.
                // LinkedHashMap keeps the folders in first-seen order, so the folder with the
                // latest photo comes first.
                folders.getOrPut(folder.path) { AlbumPhotoModel(folder.name, folder.path, uri, ArrayList()) }
                    .addPhoto(photo)
            } while (data.moveToNext())
        }
        // The list is cleared even when the cursor is null or empty, which leaves no albums at
        // all.
        AppConstants.albumPhotos.clear()
        if (photos.isNotEmpty()) {
            // The all-photos album gets its own copy, so the callback changing the list it
            // receives leaves this album as it is.
            AppConstants.albumPhotos.add(
                AlbumPhotoModel(context.getString(R.string.all_photos), null, null, ArrayList(photos))
            )
        }
        AppConstants.albumPhotos.addAll(folders.values)
        callback.onPhotosLoaded(photos)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        callback.onLoadReset()
    }
}
