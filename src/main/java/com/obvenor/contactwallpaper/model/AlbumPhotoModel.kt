/*
 * Mutable album record made of a name, a folder path, a Uri and the SelectPhotoModel entries
 * gathered into it through addPhoto.
 */
package com.obvenor.contactwallpaper.model

import android.net.Uri

class AlbumPhotoModel {
    var name: String? = null
    var pathFolder: String? = null
    var uri: Uri? = null
    var listPhoto: ArrayList<SelectPhotoModel> = java.util.ArrayList()

    constructor(
        name: String?,
        pathFolder: String?,
        uri: Uri?,
        listPhoto: ArrayList<SelectPhotoModel>,
    ) {
        this.name = name
        this.pathFolder = pathFolder
        this.uri = uri
        // The caller's list is kept as it is rather than copied, so addPhoto also changes the list
        // the caller passed in.
        this.listPhoto = listPhoto
    }

    constructor() {
        listPhoto = java.util.ArrayList()
    }

    constructor(name: String?) {
        listPhoto = java.util.ArrayList()
        this.name = name
    }

    fun addPhoto(photo: SelectPhotoModel) {
        listPhoto.add(photo)
    }
}
