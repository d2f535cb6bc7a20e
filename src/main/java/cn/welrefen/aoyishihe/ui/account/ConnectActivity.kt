/*
 * Shows the avatar and nickname of a social-login account, parsed from a JSON extra. It lets the
 * user either register a new account or sign in to an existing one with that social identity. Both
 * buttons pass the same provider, uid and nickname extras to the next screen, and the activity
 * closes itself when a login-success event arrives on the bus.
 */
package cn.welrefen.aoyishihe.ui.account

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.bumptech.glide.Glide
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

class ConnectActivity : AbstractActivity() {

    // --------------------------------------- LifeCycle Methods -------------------------------------------------------

    override fun setContentLayout(): Int = R.layout.activity_connect

    override fun initActivity() {
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()

        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.account_connect)

        // Without extras the screen keeps only its title: no account is shown, the buttons get no
        // listeners and no login event is subscribed.
        intent.extras ?: return
        val loginEntity = Gson().fromJson(intent.extras!!.getString("entity"), LoginEntity::class.java)

        // The placeholder drawable is shown while the avatar loads and also when loading fails.
        Glide.with(this).load(loginEntity.avatar).placeholder(R.drawable.img_place_holder).error(R.drawable.img_place_holder).into(findViewById<CircleImageView>(R.id.connect_img))
        findViewById<TextView>(R.id.connect_tv_nickname).text = loginEntity.nickname

        findViewById<Button>(R.id.connect_btn_register).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("socialProvider", loginEntity.type)
            bundle.putString("socialUid", loginEntity.uid)
            bundle.putString("firstName", loginEntity.nickname)

            launchActivity(SignUpPhoneActivity::class.java, bundle)
        }

        findViewById<Button>(R.id.connect_btn_connect).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("socialProvider", loginEntity.type)
            bundle.putString("socialUid", loginEntity.uid)
            bundle.putString("firstName", loginEntity.nickname)

            launchActivity(ConnectSignInActivity::class.java, bundle)
        }

        // ConnectSignInActivity posts LoginSuccess after a successful sign-in, so this screen
        // closes as well once that flow succeeds.
        subscribeEvent(RxBus.receive(RxEvents.LoginSuccess::class.java).subscribe { finish() })
    }
}
