/*
 * Hosts the local template screen: a tab strip and ViewPager with one LocalTemplateFragment per
 * tab, a settings button, and a floating button that starts a new drawing. onActivityCreated
 * builds the tabs through getTab first, then sets the two click listeners. The floating button
 * opens a single-choice device-size dialog, and the chosen row starts DrawingMainActivity.
 */
package com.solvodex.sz.nfcpaperanys.ui.freagment

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.github.nukc.stateview.StateView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.SetttingActivity
import com.solvodex.sz.nfcpaperanys.ui.adapter.MyFragmentPagerAdapter
import com.solvodex.sz.nfcpaperanys.ui.freagment.base.BaseFragment

import java.util.ArrayList

class LocalTemplateHomeFragment : BaseFragment() {
    /**
     * Runs parallel to fragment_list: the entry at index i is the title of page i, and both lists
     * go to MyFragmentPagerAdapter together.
     */
    private val tab_title_list = ArrayList<String>()

    private val fragment_list = ArrayList<Fragment>()

    private lateinit var adapter: MyFragmentPagerAdapter
    private lateinit var statView: StateView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_local_drawing_home, container, false)
        statView = StateView.inject(v)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getTab()
        requireView().findViewById<ImageView>(R.id.btn_device_manage).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                SetttingActivity.start(activity!!)
            }

        })

        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // activity!! throws if the fragment is no longer attached when the button is
                // clicked. The dialog opens with the first device size preselected.
                MaterialDialog.Builder(activity!!)
                    .title(getString(R.string.device_type))
                    .items(R.array.size_device)
                    .positiveText(getString(R.string.fixed))
                    .negativeText(getString(R.string.cancel))
                    .itemsCallbackSingleChoice(
                        0
                    ) { dialog, itemView, which, text ->
                        SystemClock.sleep(240)
                        // which is the zero-based row of R.array.size_device, so the first row
                        // starts the activity with 1 and the second with 2.
                        DrawingMainActivity.start(activity, which + 1)
                        return@itemsCallbackSingleChoice true
                    }
                    .show()
            }

        })
    }

    private fun getTab() {
        // A recreated view builds its tabs again from empty lists.
        tab_title_list.clear()
        fragment_list.clear()
        // The index of each title becomes the fragment's extra_index. "All" is tab 0 with every
        // template, "3.7" is 1 and "4.2" is 2, which matches the query choice in loadTemplates.
        val title: List<String> = listOf(getString(R.string.all), "3.7", "4.2")
        for (i in title.indices) {
            tab_title_list.add(title[i])
            requireView().findViewById<TabLayout>(R.id.my_tablayout).addTab(requireView().findViewById<TabLayout>(R.id.my_tablayout).newTab().setText(title[i]))
            // newInstance is called on a throwaway instance and returns a new fragment that
            // carries the title and index arguments.
            fragment_list.add(LocalTemplateFragment().newInstance(title[i], i))
        }
        adapter =
            MyFragmentPagerAdapter(childFragmentManager, tab_title_list, fragment_list)
        requireView().findViewById<ViewPager>(R.id.my_viewpager).adapter = adapter
        // The limit equals the page count, so once created, no page fragment is torn down when the
        // user moves to another tab.
        requireView().findViewById<ViewPager>(R.id.my_viewpager).offscreenPageLimit = title.size
        // Links the tab strip and the pager, so picking a tab turns the page and swiping selects
        // the matching tab.
        requireView().findViewById<TabLayout>(R.id.my_tablayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.my_viewpager))
        requireView().findViewById<TabLayout>(R.id.my_tablayout).setTabsFromPagerAdapter(adapter)

    }

}
