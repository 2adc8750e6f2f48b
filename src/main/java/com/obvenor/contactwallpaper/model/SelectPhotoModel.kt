/*
 * Photo entry keyed by path; uri stays null when it is built from a path alone, and count starts
 * at zero.
 */
package com.obvenor.contactwallpaper.model

import android.net.Uri

class SelectPhotoModel {
    var path: String = ""
    var uri: Uri? = null
    var count: Int = 0

    constructor(path: String, uri: Uri) {
        this.path = path
        this.uri = uri
    }

    constructor(path: String) {
        this.path = path
    }
}
