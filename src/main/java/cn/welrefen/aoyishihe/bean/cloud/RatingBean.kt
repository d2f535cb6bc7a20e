package cn.welrefen.aoyishihe.bean.cloud

class RatingBean : BaseBean()
