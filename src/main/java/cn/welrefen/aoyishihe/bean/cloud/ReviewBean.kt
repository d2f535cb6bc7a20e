/*
 * Parses a page of product reviews: author, optional avatar, text, rating and date.
 */
package cn.welrefen.aoyishihe.bean.cloud

class ReviewBean : BaseBean() {
    var data: List<DataBean> = listOf()

    class DataBean {
        var author: String = ""
        var customer_avatar: String? = null
        var text: String = ""
        var rating: Int = 0
        var date_added: String = ""
    }
}
