/*
 * A settings screen filled in through BaseActivity's hooks: layout id, padded root, view setup and
 * listeners, with initData left empty. The privacy row is hidden unless the consent manager
 * reports that privacy options are required. Tapping that row opens the consent manager's form.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.activity.BaseActivity
import app.contactphoto.hideIf
import app.dialogs.RateDialog
import com.core.adslib.sdk.openbeta.GoogleMobileAdsConsentManager
import com.obvenor.contactwallpaper.R

/** Settings: the language, the rating dialog and, where consent requires it, the privacy options form. */
class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun getPaddedView(): ViewGroup? = findViewById<LinearLayout>(R.id.settingRoot)

    override fun initViews() {
        findViewById<TextView>(R.id.settingPrivacy)
            .hideIf(!GoogleMobileAdsConsentManager.getInstance(this).isPrivacyOptionsRequired)
    }

    override fun initData() {}

    override fun initListeners() {
        findViewById<TextView>(R.id.settingLanguage).setOnClickListener {
            startActivity(Intent(this, ChangeLanguageActivity::class.java))
        }
        findViewById<TextView>(R.id.settingRate).setOnClickListener { RateDialog(this).show() }
        findViewById<TextView>(R.id.settingPrivacy).setOnClickListener {
            // The form's completion callback is empty, so the row stays as initViews left it.
            GoogleMobileAdsConsentManager.getInstance(this).showPrivacyOptionsForm(this) {}
        }
    }
}
