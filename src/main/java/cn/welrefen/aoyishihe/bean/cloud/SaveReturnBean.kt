/*
 * Adds no fields, so saving a return reports only through errorCode and message.
 */
package cn.welrefen.aoyishihe.bean.cloud

class SaveReturnBean : BaseBean()
