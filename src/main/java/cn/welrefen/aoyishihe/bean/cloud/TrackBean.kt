/*
 * Parses shipment tracking, with one entry per shipment. Each entry holds the carrier code and
 * name, the express number, and traces of station and time.
 */
package cn.welrefen.aoyishihe.bean.cloud

class TrackBean : BaseBean() {
    var tracks: List<TracksBean> = listOf()

    class TracksBean {
        var company_code: String = ""
        var company_name: String = ""
        var express_no: String = ""
        /**
         * Newest first: the first trace is the current station.
         */
        var traces: List<TracesBean> = listOf()

        class TracesBean {
            var station: String = ""
            var time: String = ""
        }
    }
}
