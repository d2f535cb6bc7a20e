/*
 * Parses the list of return requests: id, product name, status and date added for each.
 */
package cn.welrefen.aoyishihe.bean.cloud

class OrderReturnBean : BaseBean() {
    var order_returns: List<OrderReturnsBean> = listOf()

    class OrderReturnsBean {
        var return_id: Int = 0
        var product: String = ""
        var status_name: String = ""
        var date_added: String = ""
    }
}
