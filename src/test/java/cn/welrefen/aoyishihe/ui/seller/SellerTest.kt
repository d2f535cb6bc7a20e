/*
 * Checks a seller's page and its all-products list against the test server. The names helper reads
 * whichever BaseQuickAdapter a list has. It maps seller-page rows and product-list rows to names
 * and sorts them, so row order does not matter. The test first confirms that product 5's detail
 * hides its seller block, then opens seller 2 directly and follows its all-products link.
 */
package cn.welrefen.aoyishihe.ui.seller

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.bean.cloud.ProductListBean
import cn.welrefen.aoyishihe.bean.cloud.SellerBean
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class SellerTest : ShopTest() {

    /**
     * Returns an empty list when the adapter is missing or not a BaseQuickAdapter; any row that is
     * not a LatestProductsBean is cast to ProductListBean.DataBean.
     */
    private fun names(rv: RecyclerView) = (rv.adapter as? BaseQuickAdapter<*, *>)?.data?.map {
        if (it is SellerBean.LatestProductsBean) it.name else (it as ProductListBean.DataBean).name
    }.orEmpty().sorted()

    @Test
    fun sellerPageAndItsAllProductsList() {
        val detail = launch(ProductDetailActivity::class.java, Intent().putExtra("productId", 5))
        waitFor("the detail") { detail.findViewById<TextView>(R.id.product_detail_tv_name).text.endsWith("Smartphone X") }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.product_detail_ll_seller).visibility)

        val seller = launch(SellerDetailActivity::class.java, Intent().putExtra("sellerId", 2))
        waitFor("the seller") { seller.findViewById<TextView>(R.id.seller_detail_tv_name).text == "Tech Corner" }
        assertEquals(listOf("Phone Case", "Smartphone X"), names(seller.findViewById(R.id.seller_detail_rv)))

        click(seller.findViewById(R.id.seller_detail_ll_all))
        // The link must start ProductListActivity, which then has to list the same two products as
        // the seller page.
        val list = next(seller, ProductListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.product_list_rv)
        // The list fills asynchronously, so its names are compared only once some have arrived.
        waitFor("the seller's products") { names(rv).isNotEmpty() }
        assertEquals(listOf("Phone Case", "Smartphone X"), names(rv))
    }
}
