package qa

import android.content.Context
import model.FileDirItem
import java.io.File

/** The target that BaseActivity.getOutputStream opens for this file. */
fun File.toFileDirItem(context: Context) = FileDirItem(absolutePath, name)
