/*
 * Resolves the export folder from Environment's public Downloads directory; it is the same for
 * every caller.
 */
package qa

import android.content.Context
import android.os.Environment
import java.io.File

object ExportDirs {

    /** The public Downloads folder, where the fallback export writes its file. */
    fun getExportDir(context: Context): File =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
}
