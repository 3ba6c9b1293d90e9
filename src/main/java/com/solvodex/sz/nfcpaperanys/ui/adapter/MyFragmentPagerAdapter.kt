/*
 * Feeds a ViewPager from two parallel lists. The count comes from fragments alone, so titles must
 * be at least as long.
 */
package com.solvodex.sz.nfcpaperanys.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per fragment, titled by the title at the same position.
 */
class MyFragmentPagerAdapter(
    fm: FragmentManager,
    private val titles: List<String>,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns the stored instance itself, so the same fragment object serves every request for
     * that position.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A titles list shorter than fragments throws here for the positions it lacks.
     */
    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
