/*
 * Shows the detail screen for one product. It hosts a detail fragment for the product id taken
 * from the launch intent, plus a bottom bar for add-to-cart, buy-now, cart and wishlist. Both
 * purchase buttons open the option dialog, and its addCart callback goes to the view model when
 * logged in, otherwise to sign-in. The wishlist heart follows isAddedWishList, which the detail
 * response sets and each successful add or delete response flips. The cart badge count is re-read
 * from the local database on every resume and on every UpdateCart bus event.
 */
package cn.welrefen.aoyishihe.ui.product

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.productdetail.ProductDetailBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.account.SignInActivity
import cn.welrefen.aoyishihe.ui.cart.CartActivity
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.dialog.OptionDialog

import kotlinx.android.synthetic.main.activity_product_detail.*

class ProductDetailActivity : ArchActivity<ProductDetailViewModel>() {

    // Created in initView before initData registers observers, so the detail observer's setData
    // call always finds it initialised.
    private lateinit var optionDialog: OptionDialog
    private var detailFragment: ProductDetailFragment? = null
    private var productBean: ProductDetailBean? = null

    // Decides whether a heart tap calls deleteWishList or addWishList; it changes only on
    // successful responses, never on the tap itself.
    private var isAddedWishList = false
    private var cartNum: Int? = null //购物车商品数量

    override fun setContentLayout() = R.layout.activity_product_detail

    override fun initView() {
        immersiveStatus()
        // A launch intent with no extras throws here; extras without a productId key give 0 from
        // getInt.
        val productId = intent.extras!!.getInt("productId")
        val bundle = Bundle()
        bundle.putInt("productId", productId)
        detailFragment = ProductDetailFragment.newInstance(bundle)
        supportFragmentManager.beginTransaction().replace(R.id.detail_content, detailFragment!!).commit()
        optionDialog = OptionDialog(this)
        optionDialog.setOptionListener(object : OptionDialog.OptionListener {
            override fun addCart(
                productId: Int,
                quantity: Int,
                option: String?,
                buyNow: Boolean
            ) {
                if (isLogin()) {
                    // Adapts the dialog's values to the view model's signature: the id becomes
                    // Long, quantity a String, and buyNow becomes 1 or 0, which selects buyNowData
                    // or addCartData for the result.
                    viewModel.addCart(productId.toLong(), quantity.toString(), option, if (buyNow) 1 else 0)
                } else {
                    launchActivity(SignInActivity::class.java)
                }
            }

            override fun onSkuListener(productId: Int) {
                // Choosing another SKU makes the fragment reload using that SKU's product id.
                detailFragment?.requestData(productId)
            }
        })
        optionDialog.setOnDismissListener {
            // Each time the dialog closes, its current selection is handed to the fragment,
            // whether or not anything was added to the cart.
            detailFragment?.setOption(optionDialog.getSelectedOption())
        }
        val layoutParams = findViewById<View>(R.id.product_detail_btn_back).layoutParams as FrameLayout.LayoutParams
        // Only the top margin changes, growing by the status bar height; for example, a top margin
        // of 16 with a status bar of 72 becomes 88.
        layoutParams.setMargins(layoutParams.marginStart, layoutParams.topMargin + statusBarHeight,
                layoutParams.marginEnd, layoutParams.bottomMargin)
        findViewById<View>(R.id.product_detail_btn_back).layoutParams = layoutParams
        product_detail_btn_back.setOnClickListener { finish() }
        product_detail_tv_add_cart.setOnClickListener { showOptionDialog(false) }
        product_detail_tv_buy_now.setOnClickListener { showOptionDialog(true) }
        product_detail_v_cart.setOnClickListener {
            if (isLogin()) {
                launchActivity(CartActivity::class.java)
            } else {
                launchActivity(SignInActivity::class.java)
            }
        }
        product_detail_v_collect.setOnClickListener {
            if (!isLogin()) {
                launchActivity(SignInActivity::class.java)
                return@setOnClickListener
            }
            // productBean is set only after a successful detail response. Tapping the button
            // before that does nothing.
            if (productBean == null) return@setOnClickListener
            if (isAddedWishList) {
                viewModel.deleteWishList(productBean!!.product_id)
            } else {
                viewModel.addWishList(productBean!!.product_id)
            }
            // The loading dialog opens after the request is sent; both wishlist observers close it
            // whether the call succeeds or fails.
            showLoadingDialog()
        }
        initData()
    }

    private fun initData() {
        // Both branches close the loading dialog. On success the bean is stored, which enables the
        // heart button, and the dialog and wishlist state are seeded from it.
        viewModel.productDetailData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                dismissLoadingDialog()
                productBean = it
                optionDialog.setData(it)
                isAddedWishList = it.isAdded_wishlist
                toggleWishList(isAddedWishList)
            } else {
                dismissLoadingDialog()
                toastShort(it.message)
            }
        })
        viewModel.deleteWishListData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                // Flips the local flag rather than reading state from the response, so each
                // successful call toggles the heart exactly once.
                isAddedWishList = !isAddedWishList
                toggleWishList(isAddedWishList)
            } else {
                toastShort(it.message)
            }
        })
        viewModel.addWishListData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                isAddedWishList = !isAddedWishList
                toggleWishList(isAddedWishList)
            } else {
                toastShort(it.message)
            }
        })
        // Recomputes the badge whenever another screen posts UpdateCart. A count of 0 and any
        // exception, such as a failed lookup of the logged-in user, both clear the badge by
        // passing null.
        val disposable = RxBus.receive(RxEvents.UpdateCart::class.java).subscribe {
            try {
                cartNum = DBHelper.room.accountDao().loginUser.cart_num.toInt() //数据库获取当前购物车商品数量
                if (cartNum == null || cartNum == 0) {
                    product_detail_v_cart.setNofity(null)
                } else {
                    product_detail_v_cart.setNofity(cartNum)
                }
            } catch (e: Exception) {
                product_detail_v_cart.setNofity(null)
            }
        }
        subscribeEvent(disposable)
    }

    // Repeats the bus handler's badge logic every time the screen returns to the foreground, so
    // changes made elsewhere show up even without an event.
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        try {
            //每次进入到商品详情都更新购物车信息
            cartNum = DBHelper.room.accountDao().loginUser.cart_num.toInt() //数据库获取当前购物车商品数量
            if (cartNum == null || cartNum == 0) {
                product_detail_v_cart.setNofity(null)
            } else {
                product_detail_v_cart.setNofity(cartNum)
            }
        } catch (e: Exception) {
            product_detail_v_cart.setNofity(null)
        }
    }

    fun showOptionDialog(buyNow: Boolean) {
        optionDialog.showOption(buyNow)
    }

    fun toggleWishList(isAdded: Boolean) {
        // The filled heart means the product is in the wishlist; the empty heart means it is not.
        if (isAdded) product_detail_v_collect.setImageResource(R.drawable.heart_selected) else product_detail_v_collect.setImageResource(R.drawable.heart_unselected)
    }
}
