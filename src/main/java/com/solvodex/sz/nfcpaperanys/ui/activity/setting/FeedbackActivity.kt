/*
 * Shows a tabbed pager of template lists and lets the user pick a device type before starting the
 * drawing screen. getTab fills two parallel lists, tab titles and LocalTemplateFragment pages, and
 * hands both to one MyFragmentPagerAdapter bound to the ViewPager and TabLayout. getTab looks up
 * views, so it must run after setContentView. The floating button opens a single-choice dialog
 * over R.array.size_device, and the chosen position decides the argument passed to
 * DrawingMainActivity.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity
import com.solvodex.sz.nfcpaperanys.ui.adapter.MyFragmentPagerAdapter
import com.solvodex.sz.nfcpaperanys.ui.freagment.LocalTemplateFragment

class FeedbackActivity : FragmentActivity() {
    var index = 0
    /**
     * Kept in step with fragment_list, so entry i is the title of page i.
     */
    private val tab_title_list: ArrayList<String> = ArrayList()
    private val fragment_list: ArrayList<Fragment> = ArrayList()
    private lateinit var adapter: MyFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_local_drawing_home)
        getTab()
        findViewById<FloatingActionButton>(R.id.floatingActionButton).run {
            setOnClickListener {
                MaterialDialog.Builder(this@FeedbackActivity)
                    .title(getString(R.string.device_type))
                    .items(R.array.size_device)
                    .positiveText(getString(R.string.fixed))
                    .negativeText(getString(R.string.cancel))
                    .itemsCallbackSingleChoice(0) { _, _, which: Int, _ ->
                        SystemClock.sleep(240)
                        // which is the zero-based row in R.array.size_device, so the first row
                        // passes 1 and the third passes 3.
                        DrawingMainActivity.start(this@FeedbackActivity, which + 1)
                        // Returning true from this callback accepts the chosen item.
                        true
                    }.show()
            }
        }
    }


    private fun getTab() {
        val tabs = ArrayList<String>()
        tabs.add(getString(R.string.all))
        tabs.add("3.7")
        tabs.add("4.2")
        tabs.add("2.9")
        for (i in 0 until tabs.size) {
            tab_title_list.add(tabs[i])
            findViewById<TabLayout>(R.id.my_tablayout)
                .addTab(findViewById<TabLayout>(R.id.my_tablayout).newTab().setText(tabs[i]))
            /**
             * 根据传过来的标题创建对应的fragment
             */
            val fragment = LocalTemplateFragment()
            // Each page gets its title and its tab position, for example "All" at 0 and "2.9" at
            // 3.
            fragment_list.add(fragment.newInstance(tabs[i], i))
        }
        adapter = MyFragmentPagerAdapter(
            supportFragmentManager,
            tab_title_list,
            fragment_list
        )
        findViewById<ViewPager>(R.id.my_viewpager).adapter = adapter
        // With four tabs the limit is 4, which is more than the three other pages, so no page is
        // destroyed while swiping.
        findViewById<ViewPager>(R.id.my_viewpager).offscreenPageLimit = tabs.size//设置viewpager缓存页面

        //绑定viewpager
        findViewById<TabLayout>(R.id.my_tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.my_viewpager))
        findViewById<TabLayout>(R.id.my_tablayout).setTabsFromPagerAdapter(adapter)//给Tabs设置适配器
    }

    companion object{
        /**
         * The context must be an Activity, because the cast used for the fade transition fails for
         * any other context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
            (context as Activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
