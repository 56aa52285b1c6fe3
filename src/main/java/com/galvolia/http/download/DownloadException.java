package com.galvolia.http.download;

/**
 * A failed download, with the HTTP status (or -1) and the message for the user.
 */
public class DownloadException extends Exception {
    private final int code;
    private final String msg;

    /**
     * msg is also passed to the superclass, so getMsg() and getMessage() return the same text.
     */
    public DownloadException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
