/*
 * Parses one return request: its order, reason, customer name, an optional action, and a history
 * of status changes with optional comments.
 */
package cn.welrefen.aoyishihe.bean.cloud

class OrderReturnDetailBean : BaseBean() {
    var return_id: Int = 0
    var order_id: Int = 0
    var product: String = ""
    var status_name: String = ""
    var date_ordered: String = ""
    var date_added: String = ""
    var firstname: String = ""
    var lastname: String = ""
    var reason_name: String = ""
    var action: String? = null
    var histories: List<HistoriesBean> = listOf()

    class HistoriesBean {
        var date_added: String = ""
        var status_name: String = ""
        var comment: String? = null
    }
}
