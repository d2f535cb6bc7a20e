/*
 * Parses the category tree as a list of top-level CategoriesBean.
 */
package cn.welrefen.aoyishihe.bean.cloud

class CategoryBean : BaseBean() {
    var categories: List<CategoriesBean> = listOf()

    /**
     * Categories nest through children, to any depth.
     */
    class CategoriesBean {
        var category_id: Int = 0
        var name: String = ""
        var image: String = ""
        var original_image: String = ""
        // An empty list, which is also the default when the key is missing, means the category has
        // no children.
        var children: List<CategoriesBean> = listOf()
    }
}
