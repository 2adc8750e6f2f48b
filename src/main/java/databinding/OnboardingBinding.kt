/*
 * Binding for one onboarding page: bind wraps an inflated view, and the constructor resolves every
 * child once, so callers read fields and do not call findViewById. OnboardingPageFragment fills in
 * the image, the text, the button and the indicators.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obvenor.contactwallpaper.R

/** View binding over res/layout/onboarding.xml. */
class OnboardingBinding private constructor(val root: View) {
    /**
     * Each field has a non-null type, so every id must exist in the inflated layout; a missing one
     * throws when bind runs.
     */
    val imageBackground: ImageView = root.findViewById(R.id.imageBackground)
    val textContent: TextView = root.findViewById(R.id.textContent)
    val buttonNext: TextView = root.findViewById(R.id.buttonNext)
    /**
     * There are five indicator slots; the four-page onboarding highlights one of the first four
     * and hides the fifth.
     */
    val tabIndicator1: ImageView = root.findViewById(R.id.tabIndicator1)
    val tabIndicator2: ImageView = root.findViewById(R.id.tabIndicator2)
    val tabIndicator3: ImageView = root.findViewById(R.id.tabIndicator3)
    val tabIndicator4: ImageView = root.findViewById(R.id.tabIndicator4)
    val tabIndicator5: ImageView = root.findViewById(R.id.tabIndicator5)
    val secondPageContent: View = root.findViewById(R.id.secondPageContent)
    val secondPageExtra: View = root.findViewById(R.id.secondPageExtra)
    val layoutNativeAd: View = root.findViewById(R.id.layoutNativeAd)
    val frameNativeAd: FrameLayout = root.findViewById(R.id.frameNativeAd)
    val layoutFullScreenAd: View = root.findViewById(R.id.layoutFullScreenAd)
    val frameFullScreenAd: FrameLayout = root.findViewById(R.id.frameFullScreenAd)
    val layoutLoadingAd: View = root.findViewById(R.id.layoutLoadingAd)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.onboarding, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = OnboardingBinding(view)
    }
}
