/*
 * One review on the product detail page: author, text, rating and date.
 */
package cn.welrefen.aoyishihe.bean.cloud.productdetail

class Reviews {
    var author: String = ""
    var text: String = ""
    var rating: Int = 0
    var date_added: String = ""
}
