/*
 * Declares how an AbstractLogin subclass instance is created from its class object.
 */
package cn.welrefen.aoyishihe.login.base

/**
 * @desc 抽象工厂接口
 */

abstract class AbstractLoginFactory{

    abstract fun <L: AbstractLogin> createLogin(loginClass: Class<L>): L

}
