/*
 * Subclasses the JPush common service with no overrides, so the inherited service behavior runs as
 * is.
 */
package cn.welrefen.aoyishihe.push

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
