/*
 * Declares an empty singleton object with no members.
 */
package cn.welrefen.aoyishihe.utils

object ViewUtil
