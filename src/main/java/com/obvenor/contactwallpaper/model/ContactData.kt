/*
 * Serializable contact record that holds every phone number of one contact; only photoUri can be
 * reassigned.
 */
package com.obvenor.contactwallpaper.model

import java.io.Serializable

data class ContactData(val id: String, val name: String, val number: ArrayList<String>, var photoUri: String) : Serializable
