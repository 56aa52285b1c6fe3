/*
 * A mutable holder with a getter and a setter for each field and no other logic. A search hands
 * instances to SearchCallback.findDevices, and a print call takes one to name the printer. Its
 * fields hold the printer's identity and transport and the latest task id, progress and status.
 */
package com.zalvobex.printsdk.bean;

/**
 * A printer found by a search or in use, and the latest reply it sent.
 */
public class DeviceInfo {
    private String address;
    private String did;
    /**
     * Which of the TransType transports this printer was found on or is reached by.
     */
    private TransType transType;
    private int tp;
    private String mdl;
    private int pstatus;
    /**
     * A string, the same type that PrintCallback.printResult passes as taskId.
     */
    private String taskid;
    private int progress;
    private int status;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public TransType getTransType() {
        return transType;
    }

    public void setTransType(TransType transType) {
        this.transType = transType;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public String getMdl() {
        return mdl;
    }

    public void setMdl(String mdl) {
        this.mdl = mdl;
    }

    public int getPstatus() {
        return pstatus;
    }

    public void setPstatus(int pstatus) {
        this.pstatus = pstatus;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
