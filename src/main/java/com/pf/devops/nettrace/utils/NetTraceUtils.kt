/*
 * Turns a map from network-call event names to timestamps into durations for each phase of the
 * call. transformToTraceDetail pairs each start event with its end event through getEventCostTime
 * and stores the results in a LinkedHashMap, so the phases keep a fixed order that starts with
 * totalTime.
 */
package com.pf.devops.nettrace.utils

/**
 * @Description: 网络事件耗时转换工具
 */
object NetTraceUtils {
    fun transformToTraceDetail(eventsTimeMap: Map<String, Long>): LinkedHashMap<String, Long> {
        val dataMap = LinkedHashMap<String, Long>()
        dataMap["totalTime"] = getEventCostTime(eventsTimeMap, "callStart", "callEnd")
        dataMap["dns"] = getEventCostTime(eventsTimeMap, "dnsStart", "dnsEnd")
        dataMap["secureConnect"] =
            getEventCostTime(eventsTimeMap, "secureConnectStart", "secureConnectEnd")
        dataMap["connect"] = getEventCostTime(eventsTimeMap, "connectStart", "connectEnd")
        dataMap["requestHeaders"] =
            getEventCostTime(eventsTimeMap, "requestHeadersStart", "requestHeadersEnd")
        dataMap["requestBody"] = getEventCostTime(eventsTimeMap, "requestBodyStart", "requestBodyEnd")
        dataMap["responseHeaders"] =
            getEventCostTime(eventsTimeMap, "responseHeadersStart", "responseHeadersEnd")
        dataMap["responseBody"] = getEventCostTime(eventsTimeMap, "responseBodyStart", "responseBodyEnd")
        return dataMap
    }

    /**
     * 获取事件统计耗时
     */
    fun getEventCostTime(
        eventsTimeMap: Map<String, Long>,
        startEventName: String,
        endEventName: String
    ): Long {
        // A phase that lacks either timestamp gives 0. For example, dnsStart=100 and dnsEnd=130
        // give 30, while a map without dnsEnd gives 0 for dns.
        return if (eventsTimeMap.containsKey(startEventName) && eventsTimeMap.containsKey(endEventName)) {
            eventsTimeMap[endEventName]!! - eventsTimeMap[startEventName]!!
        } else 0
    }
}
