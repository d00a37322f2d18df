/*
 * Switches between two child fragments in news_content using the radio tabs. onClick picks the
 * target, hides the current page, shows or adds the target, and records it in currentFragment. The
 * order page is built along with this fragment; the consulting page is built on the first click of
 * its tab.
 */
package com.cq.xlgj.ui.stote

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment

/**
 * The store's news tab: order messages and customer consultations, one shown at a time. Each page
 * is added on its first visit and then only shown or hidden, so it keeps its state.
 */
class StoreNewsFragment : BaseFragment() {
    private val orderNewsFragment = OrderNewsFragment()
    private var consultingNewsFragment: ConsultingNewsFragment? = null
    private var currentFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_store_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RadioButton>(R.id.tab_order_news).setOnClickListener(this)
        view.findViewById<RadioButton>(R.id.tab_consulting_news).setOnClickListener(this)
        // performClick runs onClick, so the order page is added and shown as soon as the view
        // appears.
        view.findViewById<RadioButton>(R.id.tab_order_news).performClick()
    }

    override fun onClick(v: View) {
        val next: Fragment = when (v.id) {
            R.id.tab_order_news -> orderNewsFragment
            R.id.tab_consulting_news -> consultingNewsFragment ?: ConsultingNewsFragment().also { consultingNewsFragment = it }
            else -> return
        }
        // A repeat tap on the visible tab does nothing, so no page is ever added twice.
        if (next === currentFragment) return
        val transaction = childFragmentManager.beginTransaction()
        // Null on the first switch, so nothing is hidden then.
        currentFragment?.let { transaction.hide(it) }
        if (next.isAdded) transaction.show(next) else transaction.add(R.id.news_content, next)
        // Commits even after the state has been saved; in that case the switch may be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss()
        currentFragment = next
    }
}
