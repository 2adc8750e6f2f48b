/*
 * Maps between the language names shown to the user and locale tags, and applies the chosen
 * locale. Names and tags share indexes: getLanguageNames builds the names in languageTags order,
 * and getLanguageTag looks a name up there to get the tag at the same index. wrapContext reads the
 * saved name and returns a new context with that locale, while setLocale changes the given
 * resources in place.
 */
package common

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import app.common.PrefsStore
import com.obvenor.contactwallpaper.R
import java.util.Locale

/**
 * The language list follows AppConstants.flagIcons; the first entry is the device language. The
 * saved value is the entry's display name.
 */
object LocaleUtils {
    private val languageTags = arrayOf(
        "", "de", "es", "fr", "hi", "id", "it", "ja", "ko", "nl", "pt", "ru", "sv", "tr", "uz", "vi",
        "zh-CN", "zh", "zh-HK", "zh-TW"
    )

    fun getLanguageNames(context: Context): ArrayList<String> {
        val names = arrayListOf(context.getString(R.string.language_default))
        for (tag in languageTags.drop(1)) {
            val locale = Locale.forLanguageTag(tag)
            // Each name is written in its own language with a capital first letter. For example,
            // "fr" gives "français", which becomes "Français".
            names.add(locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) })
        }
        return names
    }

    /** The locale tag of a list entry; the default entry, "auto" and unknown names give the device language. */
    fun getLanguageTag(displayName: String, context: Context): String {
        // indexOf takes the first match and gives -1 for an unknown name, which getOrElse turns
        // into the empty tag.
        val tag = languageTags.getOrElse(getLanguageNames(context).indexOf(displayName)) { "" }
        return tag.ifEmpty { Resources.getSystem().configuration.locales[0].toLanguageTag() }
    }

    fun saveLanguage(name: String) {
        PrefsStore.getInstance().setLanguage(name)
    }

    fun getSavedLanguage(context: Context): String = PrefsStore.getInstance().getLanguage()

    private fun createLocaleContext(languageCode: String, context: Context): Context {
        val locale = Locale.forLanguageTag(languageCode)
        // This also changes the JVM default locale as a side effect, for code running after it.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    fun wrapContext(context: Context): Context =
        createLocaleContext(getLanguageTag(getSavedLanguage(context), context), context)

    @Suppress("DEPRECATION")
    fun setLocale(context: Context, languageCode: String) {
        val locale = Locale.forLanguageTag(languageCode)
        Locale.setDefault(locale)
        // Both the given context's resources and the application's resources are updated.
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }
}
