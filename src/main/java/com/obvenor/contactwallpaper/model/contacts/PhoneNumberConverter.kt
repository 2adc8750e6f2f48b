/*
 * Mutable data record for a phone number with integer format, prefix, suffix and enabled flag;
 * @Keep exempts it from shrinking.
 */
package com.obvenor.contactwallpaper.model.contacts

import androidx.annotation.Keep

@Keep
data class PhoneNumberConverter(var phoneNumber: String, var format: Int, var prefix: String, var suffix: String, var enabled: Boolean = false) {

}
