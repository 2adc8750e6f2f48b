/*
 * Data record for one action: dataId and packageName are fixed, while the other fields stay
 * mutable.
 */
package com.obvenor.contactwallpaper.model.contacts

data class SocialAction(
    var actionId: Int,
    var type: Int,
    var label: String,
    var mimetype: String,
    val dataId: Long,
    val packageName: String
)
