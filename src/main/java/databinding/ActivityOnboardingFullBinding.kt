/*
 * Hand-written binding: inflate inflates the onboarding-full layout and bind wraps a view. The
 * ViewPager2 is looked up once, when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.obvenor.contactwallpaper.R

/** View binding over res/layout/activity_onboarding_full.xml. */
class ActivityOnboardingFullBinding private constructor(val root: View) {
    /**
     * The property type is non-null, so a missing viewPager id fails here with a null error when
     * the binding is created.
     */
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_onboarding_full, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityOnboardingFullBinding(view)
    }
}
