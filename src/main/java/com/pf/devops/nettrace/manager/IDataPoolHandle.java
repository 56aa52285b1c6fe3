/*
 * Contract for a pool of in-flight trace records keyed by call id, later persisted and evicted.
 */
package com.pf.devops.nettrace.manager;

import com.pf.devops.nettrace.bean.NetworkTraceBean;

public interface IDataPoolHandle {
    void initDataPool();

    void clearDataPool();

    void clearOldDataPool(long callId);

    NetworkTraceBean getNetworkTraceModel(long callId);

    void saveAndRemove(long callId);
}
