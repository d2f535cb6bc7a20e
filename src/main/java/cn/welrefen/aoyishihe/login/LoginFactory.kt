/*
 * Creates login objects by reflection from their class, so each login class needs an accessible
 * no-argument constructor.
 */
package cn.welrefen.aoyishihe.login

import cn.welrefen.aoyishihe.login.base.AbstractLogin
import cn.welrefen.aoyishihe.login.base.AbstractLoginFactory

class LoginFactory : AbstractLoginFactory() {

    override fun <L : AbstractLogin> createLogin(loginClass : Class<L>) : L {
        return Class.forName(loginClass.name).newInstance() as L
    }


}
