/*
 * Section list rows for categories: headers hold a title and category ID, while item rows hold a
 * CategoriesBean and leave categoryId at 0.
 */
package cn.welrefen.aoyishihe.bean.local

import cn.welrefen.aoyishihe.bean.cloud.CategoryBean
import com.chad.library.adapter.base.entity.SectionEntity

class CategorySection : SectionEntity<CategoryBean.CategoriesBean> {

    var categoryId: Int = 0
        private set

    constructor(isHeader: Boolean, head: String, categoryId: Int) : super(isHeader, head) {
        this.categoryId = categoryId
    }

    constructor(bean: CategoryBean.CategoriesBean) : super(bean)

}
