/*
 * Shows a store's orders in a pager of three list pages with linked tabs, and labels the first two
 * tabs with counts fetched from Api.GetOrderStateNo. onViewCreated builds the pager and tabs
 * first, then sets up and starts the count request, whose result rewrites the tab text. onResume
 * reruns that request, so the counts refresh each time the fragment comes back to the front. A tap
 * on the search area opens StoreOrderSearchActivity.
 */
package com.cq.xlgj.ui.stote

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.user.OrderCountEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.fragment_order_progress.*

import org.jetbrains.anko.startActivity

class OrderProgressFragment : BaseFragment() {
    /**
     * Created in initRequest during onViewCreated, which the fragment lifecycle runs before
     * onResume, so the refresh there always finds it set.
     */
    lateinit var orderCountData: LoadData<OrderCountEntity>
    private val titles = arrayOf("待确认", "可发货", "其他状态")
    /**
     * Caches one list page per title, so getItem hands back the same instance for a position
     * instead of building a new one.
     */
    val fragments = arrayOfNulls<OrderProgressListFragment>(titles.size)

    private var index = 0



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        // Passing this works because BaseFragment acts as the click listener; onClick below routes
        // by view id.
        search_layout.setOnClickListener(this)
    }

    private fun initRequest() {
        orderCountData = LoadData(Api.GetOrderStateNo,this)
        orderCountData._setOnLoadingListener(object : SimpleRequestListener<OrderCountEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OrderCountEntity>) {
                    // The tabs exist here only because initView ran setupWithViewPager before
                    // initRequest; the first tab shows state1, the second state4, and the third
                    // keeps its plain title.
                    tabLayout.getTabAt(0)!!.text = "待确认("+result.data.state1+")"
                    tabLayout.getTabAt(1)!!.text = "可发货("+result.data.state4+")"
                }
            })
        orderCountData.refreshDataForMap()
    }

    private fun initView() {
        tv_store_name.text = UserInfoManger.user!!.storeName

        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount() = titles.size
            override fun getItem(position: Int): Fragment {
                if (fragments[position] == null) fragments[position] = OrderProgressListFragment()
                val fragment = fragments[position]!!
                // Each page is told its position, so pages 0, 1 and 2 line up with the three
                // titles in order.
                fragment.index = position
                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence? = titles[position]
        }

        tabLayout.setupWithViewPager(viewPager)
        // A limit of 3 covers all three pages, so none is torn down while the user swipes between
        // them.
        viewPager.offscreenPageLimit = 3
        viewPager.currentItem = index
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.search_layout -> {
                requireActivity().startActivity<StoreOrderSearchActivity>()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches the counts again on every resume, so returning from another screen shows current
        // numbers.
        orderCountData.refreshDataForMap()
    }
}
