/*
 * Subclasses the JPush message receiver without overriding anything, so all of its behavior is
 * inherited unchanged.
 */
package cn.welrefen.aoyishihe.push

import cn.jpush.android.service.JPushMessageReceiver

class JPushBroadcastReceiver : JPushMessageReceiver()
