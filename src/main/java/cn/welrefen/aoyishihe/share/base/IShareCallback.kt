/*
 * Receives a share's outcome: done, failed with a code, or canceled.
 */
package cn.welrefen.aoyishihe.share.base

interface IShareCallback {
    fun onShareDone(msg: String)

    fun onShareFailed(msg: String, code: Int)

    fun onShareCanceled(msg: String)
}
