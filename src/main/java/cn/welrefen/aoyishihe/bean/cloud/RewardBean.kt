/*
 * Parses reward points: the total plus entries, each with a description, points and date added.
 */
package cn.welrefen.aoyishihe.bean.cloud

class RewardBean : BaseBean() {
    var reward_total: Int = 0
    var rewards: List<RewardsBean> = listOf()

    class RewardsBean {
        var description: String = ""
        var points: Int = 0
        var date_added: String = ""
    }
}
