/*
 * Gathers a fragment's Rx subscriptions so they are disposed together when its view is destroyed.
 */
package com.solvodex.sz.nfcpaperanys.ui.freagment.base

import androidx.fragment.app.Fragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseFragment : Fragment() {

    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * The container is created on first use, so a fragment that never subscribes never allocates
     * one.
     */
    fun addDisposable(disposable: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(disposable)
    }

    override fun onDestroyView() {
        // Subscriptions are made once the view exists, so they end with it; clear() keeps the
        // container usable when the view is created again.
        mCompositeDisposable?.clear()
        super.onDestroyView()
    }
}
