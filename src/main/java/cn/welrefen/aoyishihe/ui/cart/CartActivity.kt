/*
 * Full-screen activity whose only content is a CartMultiFragment, placed into the cart_content
 * container when the view is set up.
 */
package cn.welrefen.aoyishihe.ui.cart

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.ui.cart.fragment.CartMultiFragment
import cn.welrefen.aoyishihe.ui.cart.vm.CartViewModel

class CartActivity : ArchActivity<CartViewModel>() {
    override fun initView() {
        immersiveStyle()
        supportFragmentManager.beginTransaction().replace(R.id.cart_content, CartMultiFragment.newInstance())
            .commit()
    }

    override fun setContentLayout(): Int = R.layout.activity_cart
}
