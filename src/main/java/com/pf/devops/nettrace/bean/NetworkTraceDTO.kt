/*
 * A flat record of one traced request, used for a database row and its upload. It holds the
 * request details, the status and error, the per-phase timings and the device context.
 */
package com.pf.devops.nettrace.bean

//网络追踪数据模型
//保存到数据库然后上报
class NetworkTraceDTO {

    var dbId: Long = 0

    /**
     * 请求开始的时间戳
     */
    var requestTime: Long = 0
    var url: String = ""
    var scheme: String = ""
    var host: String = ""
    var port: String = ""
    var path: String = ""
    var method: String = ""
    var requestContentType: String = ""
    /**
     * requestHeaders, requestBody, responseHeaders and responseBody are Long values. Like
     * totalTime, dns, connect and secureConnect below, they share their names with
     * NetworkTraceBean's trace-name keys.
     */
    var requestHeaders: Long = 0
    var requestBodySize: Long = 0
    var requestBody: Long = 0
    var responseHeaders: Long = 0
    var responseBody: Long = 0
    var responseBodySize: Long = 0

    /**
     * 请求返回状态码
     */
    var statusCode: Int = -1

    /**
     * 请求失败则记录错误类和错误信息，以分隔符注明
     */
    var errorMsg: String = ""


    /**
     * 请求总耗时，毫秒数
     */
    var totalTime: Long = 0

    /**
     * dns
     *
     */
    var dns: Long = 0

    /**
     * 建立tcp连接耗时
     */
    var connect: Long = 0

    /**
     * 执行TLS握手耗时
     */
    var secureConnect: Long = 0

    /**
     * 请求到服务器的网络类型，2G，3G，4G，wifi...
     */
    var networkType = ""

    /**
     * 请求到服务器的网络运营商
     */
    var operator = ""

    var appVersion: String = ""
    var deviceId: String = ""
}
