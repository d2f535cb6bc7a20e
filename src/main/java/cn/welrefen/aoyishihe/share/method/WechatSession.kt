package cn.welrefen.aoyishihe.share.method

import cn.welrefen.aoyishihe.share.base.AbstractWechatShare

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * 分享给微信好友
 */
class WechatSession : AbstractWechatShare(SendMessageToWX.Req.WXSceneSession)
