/*
 * Contract for producing an instance of an AbstractShare subtype from its class.
 */
package cn.welrefen.aoyishihe.share.base

abstract class AbstractShareFactory {
    abstract fun <S: AbstractShare> createShare(shareClass: Class<S>): S
}
