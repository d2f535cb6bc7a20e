package cn.welrefen.aoyishihe.ui.cart.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.bean.cloud.CartMultiBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.ui.account.SignInActivity
import cn.welrefen.aoyishihe.ui.cart.CartActivity
import cn.welrefen.aoyishihe.ui.cart.CheckoutActivity
import cn.welrefen.aoyishihe.ui.cart.adapter.CartMultiAdapter
import cn.welrefen.aoyishihe.ui.cart.vm.CartViewModel
import cn.welrefen.aoyishihe.ui.main.MainActivity
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.EmptyView
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Desc:
 *
 * 购物车用来分组显示不同货商品的页面
 */
class CartMultiFragment : ArchFragment<CartViewModel>(), OnRefreshLoadMoreListener {

    /**
     * Editing flag, flipped only by switchMode together with adapter.toggleMode(), so the two must
     * never be changed apart. When true, the pay button deletes the selected lines instead of
     * opening checkout, and the toolbar menu reads done instead of edit.
     */
    private var editMode = false

    /** 数据列表*/
    private val cartList = ArrayList<MultiItemEntity>()

    /**
     * Assigned in initView; handleData and switchMode call it, so neither may run before initView
     * has built the adapter.
     */
    private lateinit var adapter: CartMultiAdapter

    /** 接口数据*/
    private var cartBean: CartMultiBean? = null

    /**
     * Every view ID looked up below through view!! must exist in this layout, otherwise
     * findViewById returns null and the chained call throws.
     */
    override fun setContentLayout(): Int {
        return R.layout.fragment_cart
    }

    override fun initFragment() {

    }

    /**
     * Sets the toolbar up according to the host activity, binds the adapter and its child clicks,
     * configures the refresh layout, select-all and pay button, then starts a refresh, subscribes
     * to cart update events and observes cartData. Each view lookup goes through view!!, so this
     * must run after the fragment's view exists.
     */
    override fun initView() {

        // Any AbstractActivity host other than CartActivity gets a top padding equal to its
        // statusBarHeight on the root cart_main container; CartActivity keeps the layout's own
        // padding.
        if (activity is AbstractActivity) {
            if (activity !is CartActivity) {
                val compat = view!!.findViewById<LinearLayoutCompat>(R.id.cart_main)
                compat.setPadding(0, (activity as AbstractActivity).statusBarHeight, 0, 0)
            }
        }
        // CartActivity shows a back icon and text that close the screen, MainActivity clears both
        // (icon 0, empty text), and any other host keeps the layout defaults; title, edit menu and
        // its listener are set for every non-null host.
        if (activity != null) {
            if (activity is CartActivity) {
                view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                    .setNavigationIcon(R.drawable.ic_nav_back)
                view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                    .setNavigationText(R.string.back)
                // 点击返回退出界面
                view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                    .setNavigationOnClickListener {
                        // Uses ?. so a click that arrives after the fragment is detached does
                        // nothing instead of throwing.
                        this@CartMultiFragment.activity?.finish()
                    }
            } else if (activity is MainActivity) {
                view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar).setNavigationIcon(0)
                view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                    .setNavigationText("")
            }

            view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                .setTitle(R.string.cart)
            view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                .setMenuText(R.string.edit)
            view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                .setMenuOnClickListener {
                    // The menu is the only entry into edit mode besides the automatic exits after
                    // quantity edits or a single delete.
                    switchMode()
                }
        }

        //Adapter数据集
        adapter = CartMultiAdapter(cartList)
        // Vertical list whose rows come from cartList, which mixes seller header rows and product
        // rows as built in handleData.
        view!!.findViewById<RecyclerView>(R.id.f_cart_rv).layoutManager =
            LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.f_cart_rv).adapter = adapter
        //每个列表项(子布局)的点击监听
        adapter.setOnItemChildClickListener { adapter, view, position ->
            // 获取点击的列表项
            val item = adapter.getItem(position)
            // Only product rows react to child clicks; clicks on seller header rows fall into the
            // empty branch and are ignored.
            if (item is CartMultiBean.ProductGroupsBean.ProductsBean) {
                when (view.id) {
                    // 选择按钮
                    R.id.item_cart_check -> {
                        // Selection is not changed locally: the row's cart_id is sent to select or
                        // unselect, and the loading dialog is closed only in the cartData observer
                        // below.
                        showLoadingDialog()
                        if (item.isSelected) {
                            viewModel.cartUnselected(listOf(item.cart_id))
                        } else {
                            viewModel.cartSelect(listOf(item.cart_id))
                        }
                    }
                    // 减号
                    R.id.item_cart_tv_minus -> {
                        // 判断是否大于最小购买量
                        if (item.quantity > item.minimum) {
                            // The prefix decrement changes the row's bean before the request is
                            // sent, e.g. quantity 3 with minimum 1 sends 2 and the row now holds
                            // 2. At quantity equal to minimum nothing is sent and no dialog is
                            // shown.
                            viewModel.editCartQuantity(item.cart_id, (--item.quantity))
                            // 如果是编辑模式就切换模式
                            if (editMode) {
                                // Changing a quantity while editing leaves edit mode, so the
                                // bottom bar returns to the checkout label.
                                switchMode()
                            }
                            showLoadingDialog()
                        }
                    }
                    // 加号
                    R.id.item_cart_tv_plus -> {
                        // Same pattern as minus, but no upper limit is checked here: quantity 4
                        // sends 5.
                        viewModel.editCartQuantity(item.cart_id, (++item.quantity))
                        if (editMode) {
                            switchMode()
                        }
                        showLoadingDialog()
                    }
                    // 删除按钮
                    R.id.item_cart_ic_del -> {
                        // 显示删除提示
                        XPopup.Builder(context)
                            .asConfirm(
                                getString(R.string.delete),
                                getString(R.string.confirm_delect_product),
                                getString(R.string.cancel),
                                getString(R.string.ok),
                                object : OnConfirmListener {
                                    // Runs only after the user confirms; cancelling does nothing,
                                    // and the final false argument is passed through to XPopup's
                                    // asConfirm.
                                    override fun onConfirm() {
                                        // 准备数据
                                        val arrayList = ArrayList<Int>()
                                        // A single delete reuses the batch call by wrapping the
                                        // one cart_id in a list.
                                        arrayList.add(item.cart_id)
                                        viewModel.batchDeleteCart(arrayList)
                                        if (editMode) {
                                            // 直接完成
                                            switchMode()
                                        }
                                        showLoadingDialog()
                                    }
                                },
                                object : OnCancelListener {
                                    override fun onCancel() {
                                    }
                                },
                                false
                            )


                            .show()
                    }
                    // 商品详情
                    R.id.item_cart_image, R.id.item_cart_tv_name -> {
                        val bundle = Bundle()
                        // Opens product detail with the row's product_id under the key productId,
                        // for both the image and the name.
                        bundle.putInt("productId", item.product_id)
                        launchActivity(ProductDetailActivity::class.java, bundle)
                    }
                    else -> {

                    }
                }
            } else if (item is CartMultiBean.ProductGroupsBean.SellerBean) {
            }
        }


        //请求数据
        view!!.findViewById<SmartRefreshLayout>(R.id.f_cart_refresh)
            .setRefreshHeader(MaterialHeader(context))
        // Only pull-to-refresh is used; with load-more disabled, onLoadMore stays empty.
        view!!.findViewById<SmartRefreshLayout>(R.id.f_cart_refresh)
            .setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.f_cart_refresh)
            .setOnRefreshLoadMoreListener(this)

        // The empty view text and icon are set once here; emptyShow only shows or hides it.
        view!!.findViewById<EmptyView>(R.id.f_cart_empty).setText(R.string.cart_empty)
        view!!.findViewById<EmptyView>(R.id.f_cart_empty)
            .setIcon(R.drawable.img_empty_cart)

        //点击全选
        view!!.findViewById<CheckBox>(R.id.f_cart_cb_all).setOnClickListener {
            // On a click the CheckBox has already toggled, so checked means the user just asked to
            // select everything and unchecked means to clear everything.
            if (view!!.findViewById<CheckBox>(R.id.f_cart_cb_all).isChecked) {
                // 接口
                val cartIds = ArrayList<Int>()
                // filterIsInstance drops seller header rows, so only product cart_ids are sent;
                // with two sellers and three products, three ids go out.
                for (bean in cartList.filterIsInstance<CartMultiBean.ProductGroupsBean.ProductsBean>()) {
                    cartIds.add(bean.cart_id)
                }
                viewModel.cartSelect(cartIds)
                showLoadingDialog()
            } else {
                showLoadingDialog()
                // 接口
                val cartIds = ArrayList<Int>()
                for (bean in cartList.filterIsInstance<CartMultiBean.ProductGroupsBean.ProductsBean>()) {
                    cartIds.add(bean.cart_id)
                }
                viewModel.cartUnselected(cartIds)
                showLoadingDialog()
            }
        }

        //结算按钮点击事件
        view!!.findViewById<TextView>(R.id.f_cart_tv_pay).setOnClickListener {
            // 登录状态
            if (AppPreferences.instance.isLogin) {
                // 编辑模式
                if (this.editMode) {
                    // The ids are collected when the button is pressed and captured by the confirm
                    // listener, so the delete uses the selection as it was at that moment.
                    val dropCartList = ArrayList<Int>()
                    cartList.filterIsInstance<CartMultiBean.ProductGroupsBean.ProductsBean>()
                        .filter { it.isSelected }.forEach { dropCartList.add(it.cart_id) }

                    // 判断是否选中
                    if (cartList.filterIsInstance<CartMultiBean.ProductGroupsBean.ProductsBean>()
                            .none { it.isSelected }
                    ) {
                        // With nothing selected in edit mode, only a toast appears and no dialog
                        // opens.
                        this@CartMultiFragment.context.toastShort(R.string.select_drop_product)
                    } else {
                        // 确认删除选中的商品
                        XPopup.Builder(context).asConfirm(
                            getString(R.string.delete),
                            getString(R.string.confirm_delect_product),
                            getString(R.string.cancel),
                            getString(R.string.ok),
                            object : OnConfirmListener {
                                override fun onConfirm() {
                                    viewModel.batchDeleteCart(dropCartList)
                                    showLoadingDialog()
                                }
                            },
                            object : OnCancelListener {
                                override fun onCancel() {

                                }
                            },
                            false
                        ).show()
                    }
                } else {
                    // Checkout needs at least one selected product row; the selection itself is
                    // not passed, CheckoutActivity is launched without a bundle.
                    if (cartList.filterIsInstance<CartMultiBean.ProductGroupsBean.ProductsBean>()
                            .none { it.isSelected }
                    ) {
                        this@CartMultiFragment.context.toastShort(R.string.select_checkout_product)
                    } else {
                        // 去结算了
                        launchActivity(CheckoutActivity::class.java)
                    }
                }
            } else {
                // 登录
                launchActivity(SignInActivity::class.java)
            }
        }

        //智能下拉刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.f_cart_refresh).autoRefresh()

        // 订阅购物车更新
        subscribeEvent(RxBus.receive(RxEvents.UpdateCart::class.java).subscribe { viewModel.getCartList() })

        //购物车响应
        viewModel.cartData.observe(this, Observer<CartMultiBean?> {
            // The dialog is closed and the refresh header finished before the result is checked,
            // so both end on success and on error.
            dismissLoadingDialog()
            //收回加载中视图
            view!!.findViewById<SmartRefreshLayout>(R.id.f_cart_refresh).finishRefresh()
            // A successful code rebuilds the list; any other code shows the server message and
            // leaves the current list as it is.
            if (it != null) {
                if (it.errorCode == HttpCode.SUCCESS.code) {
                    handleData(it)
                } else {
                    this@CartMultiFragment.context.toastShort(it.message)
                }
            } else {
                // A null cart value throws from inside the observer, which runs on the main
                // thread, so it ends the app rather than showing an error.
                throw NullPointerException()
            }
        })


    }

    /**
     * Pull-to-refresh, the initial autoRefresh and any RxEvents.UpdateCart event all reload
     * through getCartList, whose result comes back through cartData.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        viewModel.getCartList()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

    /**
     * 接口请求处理数据
     * */
    private fun handleData(bean: CartMultiBean) {
        // Login is read at handling time: when logged out the list and screen are emptied whatever
        // the response holds, and cartBean keeps its previous value.
        val login = AppPreferences.instance.isLogin
        if (!login) {
            cartList.clear()
            adapter.notifyData()
            emptyShow(true)
        } else {
            // Kept so that switchMode can recompute the checkout label without a new request.
            cartBean = bean
            emptyShow(bean.product_groups.isEmpty())
            cartList.clear()
            // Flattens groups into one list, each seller header (when present) followed by its
            // products; two groups with sellers holding two and one products give S, P, P, S, P.
            bean.product_groups.forEach { group ->
                if (group.seller != null) {
                    cartList.add(group.seller)
                }
                group.products.forEach {
                    cartList.add(it)
                }
            }
            adapter.notifyData()
            // The amount text is the server's preformatted total, not a sum computed here.
            view!!.findViewById<TextView>(R.id.f_cart_tv_amount).text =
                bean.total_price_format
            // 判断是否全部选中
            if (bean.product_groups.isEmpty()) {
                view!!.findViewById<CheckBox>(R.id.f_cart_cb_all).isChecked = false
            } else {
                var count = 0
                var productCount = 0
                var selectedCount = 0
                // productCount counts every product line, selectedCount only the selected lines,
                // while count sums the quantities of selected lines. With a line of 3 selected and
                // a line of 2 not selected, count is 3, selectedCount is 1 and productCount is 2,
                // so the label reads checkout(3) and select-all stays unchecked.
                cartBean!!.product_groups.forEach { group ->
                    group.products.forEach { product ->
                        if (product.isSelected) {
                            selectedCount++
                            count += product.quantity
                        }
                        productCount++
                    }
                }
                // In edit mode the button keeps the delete label even after new data arrives; the
                // counts still drive the select-all box.
                if (this.editMode) {
                    view!!.findViewById<TextView>(R.id.f_cart_tv_pay).setText(R.string.delete)
                } else {
                    val str = getString(R.string.goto_checkout) + "(" + count + ")"
                    view!!.findViewById<TextView>(R.id.f_cart_tv_pay).text = str
                }
                // Select-all is checked only when every product line is selected; the empty case
                // is handled above so it is never checked with zero lines.
                view!!.findViewById<CheckBox>(R.id.f_cart_cb_all).isChecked =
                    selectedCount == productCount
            }
            //更新数据库
            DBHelper.room.accountDao()
                .updateCartNum(AppPreferences.instance.token, bean.total_quantity)
            // Runs after the cart count is written for the current token, so MainActivity can
            // refresh its cart badge.
            if (activity is MainActivity) {
                (activity as MainActivity).showCartNumber()
            }
        }
    }

    /**
     * 切换编辑模式
     * */
    private fun switchMode() {
        // Each call flips both the flag and the adapter mode, so calling it twice returns to the
        // starting state.
        this.editMode = !this.editMode
        adapter.toggleMode()
        if (this.editMode) {
            view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar).setMenuText(R.string.done)
            // INVISIBLE rather than GONE, so the amount view still takes its space in the bottom
            // bar while hidden.
            view!!.findViewById<LinearLayoutCompat>(R.id.f_cart_ll_amount).visibility =
                View.INVISIBLE
            view!!.findViewById<TextView>(R.id.f_cart_tv_pay).setText(R.string.delete)
        } else {
            view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar).setMenuText(R.string.edit)
            view!!.findViewById<LinearLayoutCompat>(R.id.f_cart_ll_amount).visibility =
                View.VISIBLE
            // Leaving edit mode recounts selected quantities from the last response, the same way
            // handleData does, e.g. selected lines of 2 and 1 give checkout(3).
            if (cartBean != null) {
                var count = 0
                var productCount = 0
                var selectedCount = 0
                cartBean!!.product_groups.forEach { group ->
                    group.products.forEach { product ->
                        if (product.isSelected) {
                            selectedCount++
                            count += product.quantity
                        }
                        productCount++
                    }
                }
                val str = getString(R.string.goto_checkout) + "(" + count + ")"
                view!!.findViewById<TextView>(R.id.f_cart_tv_pay).text = str
                view!!.findViewById<CheckBox>(R.id.f_cart_cb_all).isChecked =
                    selectedCount == productCount
            }
        }
    }

    /**
     * 空布局
     * */
    private fun emptyShow(empty: Boolean) {
        // Empty hides the whole checkout bar and blanks the menu text; the menu click listener set
        // in initView stays attached.
        if (empty) {
            view!!.findViewById<EmptyView>(R.id.f_cart_empty).show()
            view!!.findViewById<LinearLayoutCompat>(R.id.f_cart_ll_checkout).visibility = View.GONE
            view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar).setMenuText("")
        } else {
            view!!.findViewById<EmptyView>(R.id.f_cart_empty).hide()
            view!!.findViewById<LinearLayoutCompat>(R.id.f_cart_ll_checkout).visibility = View.VISIBLE
            // With data shown in edit mode, select-all is cleared and the menu keeps the done
            // label.
            if (this.editMode) {
                view!!.findViewById<CheckBox>(R.id.f_cart_cb_all).isChecked = false
                view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar).setMenuText(R.string.done)
            } else {
                view!!.findViewById<TitleToolbar>(R.id.f_cart_toolbar)
                    .setMenuText(R.string.edit)
            }
        }
    }

    companion object {

        /**
         * @return A new instance of fragment CartMultiFragment.
         */
        fun newInstance() =
            CartMultiFragment().apply {
                // Always sets an empty Bundle, so arguments is never null.
                arguments = Bundle()
            }

        fun newInstance(args: Bundle) =
            CartMultiFragment().apply {
                // Copies the given bundle, so keys added to the caller's bundle afterwards do not
                // reach the fragment.
                arguments = Bundle(args)
            }

    }

}
