/*
 * Carries the measurements for one network call. Timestamps are keyed by the event-name constants
 * and durations by the trace-name constants, along with the request details and the device and
 * network context used for upload. The class implements Serializable, and its maps default to
 * HashMap and LinkedHashMap, which are both serializable.
 */
package com.pf.devops.nettrace.bean

import java.io.Serializable

class NetworkTraceBean : Serializable {

    companion object {

        /**
         * 开始事件
         */
        const val CALL_START = "callStart"
        /**
         * These event names key the timestamp map. Each *_START has a matching *_END, and only the
         * call and connect phases have a failure event.
         */
        const val CALL_END = "callEnd"
        const val CALL_FAILED = "callFailed"
        const val CONNECT_START = "connectStart"
        const val CONNECT_END = "connectEnd"
        const val CONNECT_FAILED = "connectFailed"
        const val SECURE_CONNECT_START = "secureConnectStart"
        const val SECURE_CONNECT_END = "secureConnectEnd"
        const val DNS_START = "dnsStart"
        const val DNS_END = "dnsEnd"
        const val REQUEST_HEADERS_START = "requestHeadersStart"
        const val REQUEST_HEADERS_END = "requestHeadersEnd"
        const val REQUEST_BODY_START = "requestBodyStart"
        const val REQUEST_BODY_END = "requestBodyEnd"
        const val RESPONSE_HEADERS_START = "responseHeadersStart"
        const val RESPONSE_HEADERS_END = "responseHeadersEnd"
        const val RESPONSE_BODY_START = "responseBodyStart"
        const val RESPONSE_BODY_END = "responseBodyEnd"


        /**
         * 耗时事件名称
         */
        const val TRACE_NAME_TOTAL = "totalTime"
        /**
         * These duration names key traceItemList, which keeps insertion order. Each name matches a
         * Long field of the same name in NetworkTraceDTO.
         */
        const val TRACE_NAME_DNS = "dns"
        const val TRACE_NAME_CONNECT = "connect"
        const val TRACE_NAME_SECURE_CONNECT = "secureConnect"
        const val TRACE_NAME_REQUEST_HEADERS = "requestHeaders"
        const val TRACE_NAME_REQUEST_BODY = "requestBody"
        const val TRACE_NAME_RESPONSE_HEADERS = "responseHeaders"
        const val TRACE_NAME_RESPONSE_BODY = "responseBody"
    }

    /**
     * 存储事件点的时间戳的Map，key为“callStart”等事件，用于计算各种耗时
     */
    var networkEventsMap: Map<String, Long> = HashMap()


    /**
     * 存储耗时事件的数据， key为“totalTime”，“dns”等事件
     */
    var traceItemList: LinkedHashMap<String, Long> = LinkedHashMap()

    /**
     * 请求到服务器的网络类型，2G，3G，4G，wifi...
     */
    var networkType = ""

    /**
     * 请求到服务器的网络运营商
     */
    var operator = ""

    /**
     * 上报之前需要切换的业务字段
     *
     */
    var callId: Long = 0L
    var time: Long = 0L
    var url: String = ""
    var requestBodySize: Long = 0L
    var responseBodySize: Long = 0L


    /**
     * 以下几个字段为上报服务器需要
     */
    var fullUrl: String = ""
    /**
     * The field is typed as a read-only Map, so through this property the headers can only be
     * swapped for a new map, not edited in place.
     */
    var requestHeaders: Map<String, String> = LinkedHashMap()
    var requestBodyString: String = ""
    var scheme: String = ""
    var host: String = ""
    var port: String = ""
    var path: String = ""
    var method: String = ""
    var contentType: String = ""

    /**
     * 请求返回状态码
     */
    var statusCode: Int = -1


    /**
     * 请求失败则记录错误类和错误信息，以分隔符注明
     */
    var errorMsg: String = ""


    /**
     * These are filled per record and are separate from the deviceId held by LBMobileSdk. An empty
     * string is the unset default.
     */
    var appVersion: String = ""
    var deviceId: String = ""

}
