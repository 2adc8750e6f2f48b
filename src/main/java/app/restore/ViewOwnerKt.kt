package app.restore

import android.view.View

/**
 * Passing null stores a null tag and so clears any owner on this view.
 */
fun View.setViewTreeOwner(owner: SavedStateOwner?) {
    setTag(ViewTags.SAVED_STATE_OWNER, owner)
}
