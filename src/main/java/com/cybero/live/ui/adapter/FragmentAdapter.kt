package com.cybero.live.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Keeps the default behaviour, so pages get setUserVisibleHint (DeviceFragment refreshes on it).
 */
class FragmentAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: Array<String>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
