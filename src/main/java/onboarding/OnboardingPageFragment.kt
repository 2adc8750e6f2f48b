/*
 * Each subclass fixes a page index from 0 to 3. The index selects the background, the text, and
 * which of the first four indicators gets the focus; the fifth indicator is always hidden. The
 * last index, found from the size of the contents array, relabels the button, and every click goes
 * to the listener the host sets.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.obvenor.contactwallpaper.R
import databinding.OnboardingBinding

/** One of OnboardingActivity's four pages; its button asks the listener for the next page. */
abstract class OnboardingPageFragment(private val page: Int) : Fragment() {
    /**
     * Null until the host sets it; clicks before that do nothing.
     */
    private var nextPageListener: OnboardingFragment.NextPageListener? = null

    fun setNextPageListener(listener: OnboardingFragment.NextPageListener) {
        nextPageListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = OnboardingBinding.inflate(inflater, container, false)
        binding.imageBackground.setImageResource(backgrounds[page])
        binding.textContent.setText(contents[page])
        listOf(binding.tabIndicator1, binding.tabIndicator2, binding.tabIndicator3, binding.tabIndicator4)[page]
            .setImageResource(R.drawable.bg_tab_focus)
        binding.tabIndicator5.visibility = View.GONE
        if (page == contents.size - 1) binding.buttonNext.setText(R.string.start)
        binding.buttonNext.setOnClickListener { nextPageListener?.onNextPage() }
        return binding.root
    }

    private companion object {
        /**
         * Index 3 reuses the first background. These arrays and the indicator list must keep the
         * same length, or a page index goes out of bounds.
         */
        val backgrounds = intArrayOf(
            R.drawable.bg_blur_onboarding_1, R.drawable.bg_blur_onboarding_2,
            R.drawable.bg_blur_onboarding_3, R.drawable.bg_blur_onboarding_1
        )
        val contents = intArrayOf(
            R.string.content_onboarding_1, R.string.content_onboarding_2,
            R.string.content_onboarding_3, R.string.content_onboarding_4
        )
    }
}

class FirstPageFragment : OnboardingPageFragment(0)

class SecondPageFragment : OnboardingPageFragment(1)

class ThirdPageFragment : OnboardingPageFragment(2)

class FourthPageFragment : OnboardingPageFragment(3)
