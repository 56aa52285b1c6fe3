/*
 * Keeps in-flight trace beans in a concurrent map keyed by call id. A bean is created on its first
 * lookup and filled by callers, then saveAndRemove writes it to the database and drops it.
 * clearOldDataPool prunes old entries once the pool grows large.
 */
package com.pf.devops.nettrace.manager;

import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.db.NetTraceDBManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetDataPoolHandleImpl implements IDataPoolHandle {

    private ConcurrentHashMap<Long, NetworkTraceBean> mTraceModelMap;

    public static NetDataPoolHandleImpl getInstance() {
        return Holder.iDataPoolHandle;
    }

    private static class Holder {
        private static NetDataPoolHandleImpl iDataPoolHandle = new NetDataPoolHandleImpl();
    }

    private NetDataPoolHandleImpl() {
        // The map is created here, so getTraceModelMap returns it from construction on.
        initDataPool();
    }

    @Override
    public void initDataPool() {
        if (mTraceModelMap == null) {
            mTraceModelMap = new ConcurrentHashMap<>();
        }
        mTraceModelMap.clear();
    }

    @Override
    public void clearDataPool() {
        if (mTraceModelMap != null) {
            mTraceModelMap.clear();
        }
    }

    @Override
    public synchronized void clearOldDataPool(long beforeCallId) {
        // Prunes only when 100 or more beans are pending, dropping those with a smaller call id:
        // 120 beans with ids 1 to 120 and beforeCallId 50 leave 71.
        if (getTraceModelMap().size() >= 100) {
            for (Iterator<Long> iterator = getTraceModelMap().keySet().iterator(); iterator.hasNext(); ) {
                Long key = iterator.next();
                if (key < beforeCallId) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public NetworkTraceBean getNetworkTraceModel(long callId) {
        if (mTraceModelMap == null) {
            mTraceModelMap = new ConcurrentHashMap<>();
        }
        // An unknown call id gets a new bean stamped with the current time, which becomes its
        // stored time column.
        if (mTraceModelMap.containsKey(callId)) {
            return mTraceModelMap.get(callId);
        } else {
            NetworkTraceBean networkTraceModel = new NetworkTraceBean();
            networkTraceModel.setCallId(callId);
            networkTraceModel.setTime(System.currentTimeMillis());
            mTraceModelMap.put(callId, networkTraceModel);
            return networkTraceModel;
        }

    }

    public Map<Long, NetworkTraceBean> getTraceModelMap() {
        return mTraceModelMap;
    }

    @Override
    public void saveAndRemove(long callId) {
        // An unknown call id still yields a new bean here, so that bean is inserted with only its
        // id and time set.
        NetworkTraceBean networkTraceBean = getNetworkTraceModel(callId);
        if (networkTraceBean == null) {
            return;
        }
        NetTraceDBManager.getInstance().insert(networkTraceBean);
        // Removed after the insert, so the bean is dropped even when insert returns -1.
        getTraceModelMap().remove(callId);
    }
}
