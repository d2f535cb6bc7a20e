package cn.welrefen.aoyishihe.bean.cloud

import com.google.gson.annotations.SerializedName

class PaymentInfo : BaseBean() {
    var order_id: Int = 0
    var number: String = ""
    var payment_code: String = ""
    var payment_method: String = ""
    var payment_params: PaymentParamsBean = PaymentParamsBean()

    /**
     * What the payment SDKs need: params_string for Alipay, PayPal and bank transfer, the rest for
     * WeChat Pay and PayPal.
     */
    class PaymentParamsBean {
        var params_string: String = ""
        var total: String = ""
        var currency: String = ""
        var appid: String = ""
        var partnerid: String = ""
        var prepayid: String = ""
        var noncestr: String = ""
        var timestamp: Long = 0
        // The JSON key is package, a Kotlin keyword, so the field is named packageValue and the
        // annotation maps it back.
        @SerializedName(value = "package", alternate = ["packageValue"])
        var packageValue: String = ""
        var sign: String = ""
    }
}
