/*
 * Three kinds of origin, each built with its own integer code from 0 to 2.
 */
package cn.welrefen.aoyishihe.enums

enum class Global(code: Int) {
    //国际购
    INTERNATIONAL(0),
    DOMESTIC(1),
    OTHER(2)
}
