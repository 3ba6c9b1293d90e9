/*
 * Shows the locally saved templates for one tab as a list, with the tab picked by the index in the
 * fragment's arguments, and lets the user open, delete or search them. onActivityCreated wires the
 * adapter and listeners, then calls loadTemplates, which queries LocalDataSource, swaps the
 * adapter's data and adds the search header once. A delete writes to the database, then posts
 * ChangeTemplateListEvent, and each LocalTemplateFragment subscribed to that event, this one
 * included, reruns loadTemplates. The search header filters by templateName within the tab's
 * current templateBean list, and clearing it reruns loadTemplates.
 */
package com.solvodex.sz.nfcpaperanys.ui.freagment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.nukc.stateview.StateView
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean
import com.solvodex.sz.nfcpaperanys.model.db.LocalDataSource
import com.solvodex.sz.nfcpaperanys.model.event.ChangeTemplateListEvent
import com.solvodex.sz.nfcpaperanys.ui.adapter.LocalTemplateAdapter
import com.solvodex.sz.nfcpaperanys.ui.freagment.base.BaseFragment
import com.solvodex.sz.nfcpaperanys.utils.RxBus
import com.solvodex.sz.nfcpaperanys.view.IosDialog
import com.solvodex.sz.nfcpaperanys.view.SearchRelativeLayout
import com.solvodex.sz.nfcpaperanys.view.SimpleDividerDecoration

import com.solvodex.sz.nfcpaperanys.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class LocalTemplateFragment : BaseFragment() {

    /**
     * Loading overlay injected over the inflated view in onCreateView; it is lateinit, so
     * onActivityCreated and loadTemplates depend on onCreateView having run first.
     */
    private lateinit var statView: StateView
    /**
     * Holds the tab's unfiltered rows from the last loadTemplates. The search listener reads this
     * field on each keystroke, so it filters against the latest load, not the list that existed
     * when the header was made.
     */
    var templateBean: ArrayList<TemplateBean>? = null
    lateinit var mAdapter: LocalTemplateAdapter

    /**
     * Returns a separate fragment and leaves the receiver unchanged. loadTemplates reads
     * "extra_index", and requireArguments throws if no arguments were set.
     */
    fun newInstance(type: String, fragmentIndex: Int): LocalTemplateFragment {
        val fragment = LocalTemplateFragment()
        val bundle = Bundle()
        bundle.putString("extra_name", type)
        bundle.putInt("extra_index", fragmentIndex)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_local_drawing, container, false)
        statView = StateView.inject(v)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before loadTemplates runs, because the first load fills it.
        mAdapter = LocalTemplateAdapter()
        mAdapter.setEnableLoadMore(false)
        // The loading state stays until loadTemplates calls showContent, which it does on both
        // branches.
        statView.showLoading()
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler)
            .addItemDecoration(SimpleDividerDecoration(activity))
        loadTemplates()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item: TemplateBean = mAdapter.getItem(position)
            // templateType is held as text, since the queries compare it with "2", so it is parsed
            // to Int here for the activity.
            DrawingMainActivity.start(
                activity,
                item.templateId,
                item.templateName,
                item.templateType.toInt()
            )
        }
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            IosDialog(activity!!).init()
                .setTitle(getString(R.string.template_selection_delete))
                .setMsg(getString(R.string.do_you_want_template_selection_delete))
                .setPositiveButton(getString(R.string.fixed), View.OnClickListener {
                    // The row leaves the database before it leaves the adapter. The event posted
                    // last reaches the subscription below, so this list and every other subscribed
                    // tab reload from the database.
                    LocalDataSource.instance.liteOrm.delete(mAdapter.getItem(position))
                    mAdapter.remove(position)
                    RxBus.post(ChangeTemplateListEvent())
                    ToastUtils.show("删除成功")
                })
                .setNegativeButton(
                    getString(R.string.cancel),
                    View.OnClickListener { }).show()
            true
        }

        //监听模板列表改变
        addDisposable(
            RxBus.register(ChangeTemplateListEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // loadTemplates touches views, so the observeOn above keeps this reload on the
                    // main thread.
                    loadTemplates()
                })
        )

    }


    fun loadTemplates() {
        // The tab index picks the query: 0 reads every template, 1 reads templateType "2", 2 reads
        // "1", and 3 joins "3" and "4". The home fragment creates tabs 0 to 2, so its "3.7" tab
        // shows type "2" rows.
        val fragmentIndex: Int = requireArguments().getInt("extra_index")
        // The list is reset first, so an index outside 0 to 3 leaves it empty and lands in the
        // empty-view branch.
        templateBean = ArrayList()
        when (fragmentIndex) {
            0 -> templateBean =
                LocalDataSource.instance.queryAll(TemplateBean::class.java)
            1 -> templateBean =
                LocalDataSource.instance.getQueryByWhere(
                    TemplateBean::class.java, "templateType", "2"
                )
            2 -> templateBean =
                LocalDataSource.instance.getQueryByWhere(
                    TemplateBean::class.java, "templateType", "1"
                )
            3 -> {
                templateBean =
                    LocalDataSource.instance.getQueryByWhere(
                        TemplateBean::class.java, "templateType", "3"
                    )
                // Type "4" rows are appended after type "3" rows. After the reversal below they
                // appear on top, so a query giving [A3, B4] is shown as B4, A3.
                templateBean!!.addAll(
                    LocalDataSource.instance.getQueryByWhere(
                        TemplateBean::class.java, "templateType", "4"
                    )
                )
            }
        }
        // The empty branch swaps the recycler for the is_null_root text. It still calls
        // showContent, so the loading overlay set in onActivityCreated goes away.
        if (templateBean!!.size == 0) {
            requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.is_null_root).visibility = View.VISIBLE
            statView.showContent()
        }else{
            statView.showContent()
            requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.is_null_root).visibility = View.GONE
            // Rows are shown in the reverse of query order: a query returning T1, T2, T3 is listed
            // as T3, T2, T1. replaceData also drops any earlier search results.
            mAdapter.replaceData(templateBean!!.reversed())
            if (mAdapter.data.size != 0) {
                // loadTemplates runs again on every list-change event and whenever the search is
                // cleared. This check keeps the search header from being added more than once.
                if (mAdapter.headerLayoutCount == 0) {
                    val v: View =
                        View.inflate(activity, R.layout.header_view_search_layout, null)
                    val mSearchLayout = v.findViewById<SearchRelativeLayout>(R.id.searchLayout)
                    mSearchLayout.setTextChangedListener(object :
                        SearchRelativeLayout.TextChangedListener {
                        override fun onTextChanged(msg: String) {
                            // An empty keyword restores the unfiltered list
                            if (msg.isEmpty() && msg == "") {
                                mAdapter.setSearchKeyword("")
                                loadTemplates()
                            } else {
                                // The keyword goes to the adapter as well as into the query. For
                                // "ab" the LIKE pattern is "%ab%", which matches any name
                                // containing ab.
                                mAdapter.setSearchKeyword(msg)
                                // Search results come straight from a templateName query, kept to
                                // this tab's templates, and are not reversed.
                                mAdapter.replaceData(
                                    LocalDataSource.instance.getQueryByWhereLike(
                                        TemplateBean::class.java,
                                        "templateName",
                                        "%$msg%"
                                    ).filter { found -> templateBean!!.any { it.id == found.id } })
                            }
                        }
                    })
                    // The header is added once the data is in place. headerLayoutCount then stays
                    // non-zero, so later loads keep this header and its listener.
                    mAdapter.addHeaderView(v)
                }
            } else {
                statView.showEmpty()
            }
        }


    }
}
