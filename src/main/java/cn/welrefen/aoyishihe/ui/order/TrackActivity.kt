/*
 * Shows the delivery tracking for one order. initView reads the order id from the intent extras,
 * builds the list, asks the view model to load the tracks and shows a loading dialog. It then
 * watches trackData, where each reply closes the dialog. On success, handleData turns the nested
 * tracks into one flat list: a header row for each track, then one body row for each trace.
 * dataList is shared with TrackAdapter, and the adapter must exist before any reply is handled,
 * because handleData uses it.
 */
package cn.welrefen.aoyishihe.ui.order

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.TrackBean
import cn.welrefen.aoyishihe.bean.local.TrackBody
import cn.welrefen.aoyishihe.bean.local.TrackHeader
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.order.adapter.TrackAdapter
import cn.welrefen.aoyishihe.ui.order.vm.OrderListViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.TrackDecoration
import com.chad.library.adapter.base.entity.MultiItemEntity

class TrackActivity : ArchActivity<OrderListViewModel>() {

    /*****************
     * data
     *******************/
    private lateinit var adapter: TrackAdapter
    /**
     * This is the same list instance given to TrackAdapter, so clearing or filling it here changes
     * what the adapter shows once it is notified.
     */
    private val dataList = ArrayList<MultiItemEntity>()

    override fun initView() {
        //沉浸式
        immersiveStyle()
        showToolbar()

        val toolbar: TitleToolbar = findViewById(R.id.abstract_tool_bar)

        toolbar.setTitle(R.string.track_info)

        // Without extras the method stops here, before the adapter, the request and the observer
        // are set up, so the screen shows only the toolbar.
        if (intent.extras == null)
            return

        // getInt gives 0 when the bundle has no "id" key, and the request then goes out with 0.
        val orderId = intent.extras!!.getInt("id")

        adapter = TrackAdapter(dataList)
        findViewById<RecyclerView>(R.id.common_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.common_rv).addItemDecoration(TrackDecoration())
        findViewById<RecyclerView>(R.id.common_rv).adapter = adapter

        viewModel.getTrackInfo(orderId)
        showLoadingDialog()


        viewModel.trackData.observe(this, Observer {

            dismissLoadingDialog()

            when (it) {
                // A null value is not handled and crashes the screen.
                null -> throw NullPointerException()
                else -> {

                    // A non-success code shows the server's message. An exception thrown while
                    // building the rows is caught and shown as a toast instead of crashing.
                    if (it.errorCode == HttpCode.SUCCESS.code)
                        try {
                            //请求返回数据
                            handleData(it)
                        } catch (e: Exception) {
                            toastShort(this, e.message)
                        }
                    else
                        toastShort(this, it.message)
                }
            }
        })
    }


    private fun handleData(bean: TrackBean) {

        // The list is cleared first, so each new reply replaces the old rows instead of adding to
        // them.
        dataList.clear()

        bean.tracks.forEach {

            dataList.add(TrackHeader(it.company_code, it.company_name, it.express_no))

            // The flags mark the first and last trace of each track. With 3 traces, the body rows
            // get (true,false), (false,false) and (false,true). A single trace gets (true,true).
            for (i in 0 until it.traces.size) {
                val trace=it.traces[i]
                dataList.add(
                    TrackBody(trace.station, trace.time, i == 0, i == it.traces.size - 1)
                )
            }
        }

        adapter.notifyDataSetChanged()
    }


    override fun setContentLayout() = R.layout.common_activity_recycler
}
