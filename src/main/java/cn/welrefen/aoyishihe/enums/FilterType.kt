package cn.welrefen.aoyishihe.enums

/**
 * These constants carry no code, so renaming or reordering them changes their name and ordinal.
 */
enum class FilterType {
    //品牌
    MANUFACTURER,
    //属性
    ATTRIBUTE,
    //选项
    OPTION,
    //规格
    VARIANT
}
