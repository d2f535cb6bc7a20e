package cn.welrefen.aoyishihe.share.method

import cn.welrefen.aoyishihe.share.base.AbstractWechatShare

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * 分享到微信朋友圈
 */
class WechatTimeline : AbstractWechatShare(SendMessageToWX.Req.WXSceneTimeline)
