/*
 * Checks that a purchase update the billing lifecycle cannot verify does not mark the app as paid.
 */
package com.obvenor.contactwallpaper.iap

import android.os.Looper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.obvenor.contactwallpaper.BaseApplication
import com.obvenor.contactwallpaper.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    @Test
    fun unverifiedPurchaseLeavesTheAppUnpaid() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        Robolectric.setupActivity(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        // The process start built the billing client; no store answers here, so a query finds it not ready.
        app.billingClientLifecycle.queryPurchases()
        // The flag is set to true first, so the final assertion shows the update cleared it rather
        // than never set it.
        AdsTestUtils.setInAppPurchase(app, true)

        // The signature string does not match the purchase JSON.
        val purchase = Purchase("""{"productId":"id_monthly_0905","purchaseToken":"token","acknowledged":true}""", "forged")
        // Response code 0 is the billing library's OK.
        app.billingClientLifecycle.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), listOf(purchase))
        assertFalse(AdsTestUtils.isInAppPurchase(app))
    }
}
