/*
 * Holds fragments and their tab titles in two lists that addFragment fills in step and that are
 * read by the same position.
 */
package app.ui

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabFragmentAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    private val fragmentList: MutableList<Fragment> = ArrayList()
    private val fragmentTitles: MutableList<String> = ArrayList()
    fun addFragment(fragment: Fragment, title: String) {
        // A fragment already added to a manager is skipped along with its title, keeping both
        // lists the same length.
        if (!fragment.isAdded) {
            fragmentList.add(fragment)
            fragmentTitles.add(title)

            // Notify data set changed manually
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragmentTitles[position]
    }

    /**
     * Returns null, so this adapter hands back no saved state.
     */
    override fun saveState(): Parcelable? {
        return null
    }
}
