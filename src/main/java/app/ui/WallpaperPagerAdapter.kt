/*
 * Builds five OnboardingFragment pages once, in the constructor, and hands them to the pager by
 * position.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import onboarding.OnboardingFragment

class WallpaperPagerAdapter(
    fragmentActivity: FragmentActivity
) : FragmentStateAdapter(fragmentActivity) {

    private val fragments: MutableList<OnboardingFragment> = mutableListOf()

    init {
        for(i in (0 until 5)) {
            val fragment = OnboardingFragment()
            val bundle = Bundle()
            // Each page gets its index, 0 to 4, under "fragment_position" in its arguments.
            bundle.putInt("fragment_position", i)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
    }

    /**
     * Returns the instance made in init rather than a new one.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
