/*
 * Parses the return reasons, each an id with its display name.
 */
package cn.welrefen.aoyishihe.bean.cloud

class ReturnReasonBean : BaseBean() {
    var reasons: List<ReasonsBean> = listOf()

    class ReasonsBean {
        var return_reason_id: Int = 0
        var name: String = ""
    }
}
