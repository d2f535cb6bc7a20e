/*
 * Checks, against the Room database, that DBHelper.saveAccount stores the signed-in account. A
 * later save without a password keeps the stored one. Both logoutUser and clearLogin leave
 * getPassword returning null.
 */
package cn.welrefen.aoyishihe.database

import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {

    /**
     * The fields are read back under the account's own names: customer_id as _id, firstname as
     * username, cart_number as the Long cart_num.
     */
    private fun loginBean(id: Int, token: String) = LoginBean().apply {
        customer_id = id
        firstname = "Ann"
        lastname = ""
        email = "ann@example.com"
        access_token = token
        cart_number = 3
    }

    @Test
    fun savedAccountIsTheLoginUserUntilLoggedOut() {
        val dao = DBHelper.room.accountDao()
        DBHelper.saveAccount(loginBean(7, "t7"), "secret1")
        val user = dao.loginUser
        assertEquals(7, user._id)
        assertEquals("Ann", user.username)
        assertEquals("secret1", user.password)
        assertEquals(3L, user.cart_num)

        // Saving again without a password keeps the stored one
        DBHelper.saveAccount(loginBean(7, "t8"))
        assertEquals("secret1", dao.getPassword())
        assertEquals("t8", dao.loginUser.token)

        // The logout is by the current token t8, which replaced t7 on the second save.
        dao.logoutUser("t8")
        assertNull(dao.getPassword())

        DBHelper.saveAccount(loginBean(9, "t9"), "secret2")
        dao.clearLogin()
        assertNull(dao.getPassword())
    }
}
