package com.zalvobex.printsdk.core.command;

import java.util.Arrays;

/** Result payload associated with a characteristic UUID and a response type. */
public class ResultInfo {
    /**
     * Static fields, shared by every ResultInfo instance.
     */
    public static int version = 1;
    public static int counter = 0;
    public String uuid;
    public byte[] value;
    public int type;
    public int code;
    public String label;

    /** Creates an empty result object. */
    public ResultInfo() {

    }

    /** Creates a result associated with the characteristic UUID and response type. */
    public ResultInfo(int type, String uuid) {
        this.uuid = uuid;
        this.type = type;
    }

    /** Creates a result with the original device payload. */
    public ResultInfo(int type, String uuid, byte[] value) {
        this.uuid = uuid;
        this.value = value;
        this.type = type;
    }

    /**
     * code and label are left out of this text.
     */
    public String toString() {
        return "ResultInfo{" +
                "uuid=" + uuid +
                ", value=" + Arrays.toString(value) +
                ", type=" + type +
                '}';
    }
}
