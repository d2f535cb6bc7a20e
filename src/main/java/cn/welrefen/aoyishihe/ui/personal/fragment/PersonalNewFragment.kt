/*
 * Personal tab: an account header plus a four-column grid of eleven functions, each opening
 * another screen. refresh() shows the account stored in the local database at once, then asks
 * PersonalViewModel for the server's copy. It runs at start, whenever the tab is shown again and
 * on logout. A LoginSuccess event fills the header directly from the login answer. Changing the
 * avatar runs through storage permission, image picker, UCrop and upload. The picker answers this
 * fragment, while the crop answers the activity's result listener. The upload result updates the
 * stored account and the header.
 */
package cn.welrefen.aoyishihe.ui.personal.fragment

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.bean.local.TextImageResBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.database.entity.Account
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.ui.account.SignInActivity
import cn.welrefen.aoyishihe.ui.address.AddressListActivity
import cn.welrefen.aoyishihe.ui.order.OrderListActivity
import cn.welrefen.aoyishihe.ui.personal.ChangeInfoActivity
import cn.welrefen.aoyishihe.ui.personal.ChangePasswordActivity
import cn.welrefen.aoyishihe.ui.personal.CouponActivity
import cn.welrefen.aoyishihe.ui.personal.MyRewardActivity
import cn.welrefen.aoyishihe.ui.personal.ReturnListActivity
import cn.welrefen.aoyishihe.ui.personal.ReviewActivity
import cn.welrefen.aoyishihe.ui.personal.SettingsActivity
import cn.welrefen.aoyishihe.ui.personal.TakeCouponActivity
import cn.welrefen.aoyishihe.ui.personal.WishListActivity
import cn.welrefen.aoyishihe.ui.personal.adapter.PersonalFunctionAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.PersonalViewModel
import cn.welrefen.aoyishihe.utils.ImageUtil
import cn.welrefen.aoyishihe.utils.toastShort

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.fragment_personal_new.*

/**
 * desc   : 个人中心, the fifth tab: the account header (name, avatar) and the grid of personal
 * functions. Signed out, the header and every function but settings lead to sign-in.
 */
class PersonalNewFragment : ArchFragment<PersonalViewModel>() {

    companion object {
        /** Request code of the image picker; the crop answers with UCrop.REQUEST_CROP. */
        private const val REQUEST_PICK_IMAGE = 101
        /** Name of the cropped avatar in ImageUtil.getAvatarFile's folder. */
        private const val AVATAR_FILE_NAME = "avatar.png"

        fun newInstance() = PersonalNewFragment()
    }

    // Each entry's index is the position that onFunctionClick switches on.
    private val functionList = arrayListOf<TextImageResBean>()

    private lateinit var adapter: PersonalFunctionAdapter

    override fun setContentLayout(): Int = R.layout.fragment_personal_new

    override fun initFragment() {
    }

    override fun initView() {
        // The main screen draws below a transparent status bar, so the header is pushed down by its
        // height.
        if (activity is AbstractActivity) {
            // Only the top padding grows, by statusBarHeight; the other paddings stay as the
            // layout sets them.
            personal_ll_header.setPadding(personal_ll_header.paddingLeft,
                    personal_ll_header.paddingTop + (activity as AbstractActivity).statusBarHeight,
                    personal_ll_header.paddingRight, personal_ll_header.paddingBottom)
        }

        // Order must match the positions in onFunctionClick.
        functionList.add(TextImageResBean(getString(R.string.my_orders), R.drawable.ic_personal_order))
        functionList.add(TextImageResBean(getString(R.string.my_coupon), R.drawable.ic_personal_coupon))
        functionList.add(TextImageResBean(getString(R.string.coupon), R.drawable.ic_personal_take_coupon))
        functionList.add(TextImageResBean(getString(R.string.rewards), R.drawable.ic_personal_reward))
        functionList.add(TextImageResBean(getString(R.string.my_wish_list), R.drawable.ic_personal_wish_list))
        functionList.add(TextImageResBean(getString(R.string.address_manage), R.drawable.ic_personal_address))
        functionList.add(TextImageResBean(getString(R.string.non_review), R.drawable.ic_personal_review))
        functionList.add(TextImageResBean(getString(R.string.my_return), R.drawable.ic_personal_return))
        functionList.add(TextImageResBean(getString(R.string.edit_account), R.drawable.ic_personal_account))
        functionList.add(TextImageResBean(getString(R.string.change_password), R.drawable.ic_personal_password))
        // Settings is last, at index 10, the only entry onFunctionClick opens without a login.
        functionList.add(TextImageResBean(getString(R.string.setting), R.drawable.ic_personal_settings))

        adapter = PersonalFunctionAdapter(functionList)
        adapter.setOnItemClickListener { _, _, position -> onFunctionClick(position) }
        // With four columns, the eleven entries fill two rows of four and a third row of three.
        personal_rv.layoutManager = GridLayoutManager(context, 4)
        personal_rv.adapter = adapter

        // When signed in, tapping the header does nothing.
        personal_ll_header.setOnClickListener {
            if (!isLogin()) launchActivity(SignInActivity::class.java)
        }
        personal_img_avatar.setOnClickListener {
            if (isLogin()) pickAvatar() else launchActivity(SignInActivity::class.java)
        }

        // UCrop is started from the activity, so its answer reaches the activity's result listener
        // rather than this fragment.
        (activity as? AbstractActivity)?.setOnActivityResultListener { requestCode, resultCode, _ ->
            if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                showLoadingDialog()
                // The file name here matches the one given to cutImageByUCrop in onActivityResult,
                // so the upload reads the crop's output.
                viewModel.uploadAvatar(ImageUtil.getAvatarFile(AVATAR_FILE_NAME))
            }
        }

        viewModel.userInfoData.observe(this, Observer {
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                // The login check drops an answer that arrives after sign-out, so it cannot refill
                // a header that refresh has already cleared.
                if (isLogin()) showUser(it.firstname, it.lastname, it.avatar)
            } else {
                context.toastShort(it.message)
            }
        })

        viewModel.uploadAvatarData.observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                // The new avatar is written to the stored account, so the next refresh shows it
                // before the server answers. A null avatar leaves the stored one as it is.
                it.avatar?.let { avatar -> DBHelper.room.accountDao().updateAvatar(it.customer_id, avatar) }
                showUser(it.firstname, it.lastname, it.avatar)
            } else {
                context.toastShort(it.message)
            }
        })

        // A login made elsewhere fills the header from the login answer, with no server request.
        subscribeEvent(RxBus.receive(RxEvents.LoginSuccess::class.java).subscribe {
            showUser(it.loginBean.firstname, it.loginBean.lastname, it.loginBean.avatar)
        })
        // On logout, refresh takes the signed-out branch and resets the name, the sign-in prompt
        // and the avatar.
        subscribeEvent(RxBus.receive(RxEvents.Logout::class.java).subscribe { refresh() })

        refresh()
    }

    // This fires when the tab is shown again after being hidden. Refreshing then picks up
    // sign-ins, logouts and profile changes made on other screens.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries data goes on to cropping; a canceled pick does
        // nothing. The crop's answer then reaches the activity listener set in initView.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ImageUtil.cutImageByUCrop(activity as AbstractActivity, data.data, AVATAR_FILE_NAME)
        }
    }

    /**
     * Shows the stored account at once, then asks the server for the current one.
     */
    private fun refresh() {
        if (isLogin()) {
            // A signed-in user with no stored account still gets the server request; the header
            // stays as it was until the answer arrives.
            val account: Account? = DBHelper.room.accountDao().loginUser
            if (account != null) showUser(account.firstName, account.lastName, account.avatar)
            viewModel.getUserInfo()
        } else {
            personal_tv_name.text = ""
            personal_tv_name.visibility = View.GONE
            personal_tv_sign_in.visibility = View.VISIBLE
            personal_img_avatar.setImageResource(R.drawable.ic_avatar_default)
        }
    }

    private fun showUser(firstName: String, lastName: String?, avatar: String?) {
        // A first name "A" with no last name shows "A"; with last name "B" it shows "A B".
        personal_tv_name.text = if (lastName.isNullOrEmpty()) firstName else "$firstName $lastName"
        personal_tv_name.visibility = View.VISIBLE
        personal_tv_sign_in.visibility = View.GONE
        // A null or failing avatar URL falls back to the default avatar image.
        Glide.with(this).load(avatar).placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default).into(personal_img_avatar)
    }

    /**
     * The cropped avatar is written to external storage, so the write permission comes first.
     */
    private fun pickAvatar() {
        // The fragment must be attached, because activity is forced non-null. If the permission is
        // denied, the picker is not opened and no message is shown.
        val disposable = RxPermissions(activity!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it) {
                startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE)
            }
        }
        subscribeEvent(disposable)
    }

    private fun onFunctionClick(position: Int) {
        // Settings also serves signed-out users (language, cache); the rest need an account.
        if (position != 10 && !isLogin()) {
            launchActivity(SignInActivity::class.java)
            return
        }
        when (position) {
            // The order list is opened with the extra "page" set to 0.
            0 -> launchActivity(OrderListActivity::class.java, Bundle().apply { putInt("page", 0) })
            1 -> launchActivity(CouponActivity::class.java)
            2 -> launchActivity(TakeCouponActivity::class.java)
            3 -> launchActivity(MyRewardActivity::class.java)
            4 -> launchActivity(WishListActivity::class.java)
            5 -> launchActivity(AddressListActivity::class.java)
            6 -> launchActivity(ReviewActivity::class.java)
            7 -> launchActivity(ReturnListActivity::class.java)
            8 -> launchActivity(ChangeInfoActivity::class.java)
            9 -> launchActivity(ChangePasswordActivity::class.java)
            10 -> launchActivity(SettingsActivity::class.java)
        }
    }
}
