/*
 * Wraps one private SharedPreferences file in a lazily created process-wide singleton that offers
 * typed getters and setters for settings and counters. The instance is built on the first call to
 * initialize or getInstance from the context returned by BaseApplication.getContext(), so that
 * context must be ready before either call. Every setter writes through apply(), which updates the
 * in-memory values at once and saves to disk in the background. Every getter returns a fixed
 * default when its key is absent.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.obvenor.contactwallpaper.BaseApplication

class PrefsStore private constructor(context: Context) {
    companion object {
        /**
         * The constructor parameter is not kept as a property, so the cached instance holds only
         * the SharedPreferences object and not the Context itself.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: PrefsStore? = null

        @JvmStatic
        fun initialize() {
            getOrCreate()
        }

        @JvmStatic
        fun getInstance(): PrefsStore {
            return getOrCreate()
        }

        /**
         * Creates the instance on first use; every later call returns the same cached object.
         */
        private fun getOrCreate(): PrefsStore {
            if (instance == null) {
                instance = PrefsStore(BaseApplication.getContext())
            }
            return instance!!
        }
    }

    /**
     * File name and mode fix where every value lives; renaming the file leaves earlier values
     * unreadable through this class.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("photo_contact", Context.MODE_PRIVATE)

    fun isOpenedSelectLanguage(): Boolean =
        prefs.getBoolean("IS_OPENED_SELECT_LANGUAGE", false)

    fun setOpenedSelectLanguage(isOpen: Boolean) {
        prefs.edit().putBoolean("IS_OPENED_SELECT_LANGUAGE", isOpen).apply()
    }

    /**
     * Returns 0 until the first write.
     */
    fun getCountOpenApp(): Int = prefs.getInt("COUNT_OPEN_APP", 0)

    fun setCountOpenApp(value: Int) {
        prefs.edit().putInt("COUNT_OPEN_APP", value).apply()
    }

    /**
     * No setter exists here, so this returns 10 unless other code writes the key through the
     * public prefs field.
     */
    fun getMaxContactCanSelect(): Int = prefs.getInt("MAX_CONTACT_CAN_SELECT", 10)

    fun isShowedInAppReview(): Boolean =
        prefs.getBoolean("IS_SHOWED_IN_APP_REVIEW", false)

    fun setShowedInAppReview(isShowed: Boolean) {
        prefs.edit().putBoolean("IS_SHOWED_IN_APP_REVIEW", isShowed).apply()
    }

    /**
     * Returns 2 until a value is stored.
     */
    fun getCountToShowPopup(): Int = prefs.getInt("COUNT_TO_SHOW_POPUP", 2)

    fun setCountToShowPopup(countShowPopup: Int) {
        prefs.edit().putInt("COUNT_TO_SHOW_POPUP", countShowPopup).apply()
    }

    fun getTimeDelayShowPopup(): Long = prefs.getLong("TIME_DELAY_SHOW_POPUP", 30L)

    fun setTimeDelayShowPopup(timeDelay: Long) {
        prefs.edit().putLong("TIME_DELAY_SHOW_POPUP", timeDelay).apply()
    }

    /**
     * Defaults to true, unlike the other boolean flags here, which default to false.
     */
    fun isCacheNativeAdsTip(): Boolean =
        prefs.getBoolean("IS_CACHE_NATIVE_ADS_TIP", true)

    fun setCacheNativeAdsTip(value: Boolean) {
        prefs.edit().putBoolean("IS_CACHE_NATIVE_ADS_TIP", value).apply()
    }

    fun getTimeToOnboardingNext(): Long = prefs.getLong("TIME_TO_ONBOARDING_NEXT", 0L)

    fun setTimeToOnboardingNext(value: Long) {
        prefs.edit().putLong("TIME_TO_ONBOARDING_NEXT", value).apply()
    }

    /**
     * getString is declared nullable, so the elvis operator turns a missing value into "" and
     * callers always get a non-null String.
     */
    fun getLanguage(): String = prefs.getString("LANGUAGE", "") ?: ""

    fun setLanguage(value: String) {
        prefs.edit().putString("LANGUAGE", value).apply()
    }

    /**
     * Property syntax over the same storage: reading an unset key yields "", and assigning stores
     * the value through apply() like the setter functions above.
     */
    var sdCardTreeUri: String
        get() = prefs.getString("SD_CARD_TREE_URI", "") ?: ""
        set(value) = prefs.edit().putString("SD_CARD_TREE_URI", value).apply()

    var externalTreeUri: String
        get() = prefs.getString("EXTERNAL_TREE_URI", "") ?: ""
        set(value) = prefs.edit().putString("EXTERNAL_TREE_URI", value).apply()

    var treeUri: String
        get() = prefs.getString("TREE_URI", "") ?: ""
        set(value) = prefs.edit().putString("TREE_URI", value).apply()
}
