/*
 * Checked exception for a failed connection that carries a retry delay. It defaults to 30000 when
 * given only a message, and is parsed from a string otherwise.
 */
package com.pf.devops.common.exception;

public class ConnectErrorException extends Exception{
    //剩余时间
    private int mRetryAfter;
    public ConnectErrorException(String msg){
        super(msg);
        mRetryAfter = 30*1000;
    }

    public ConnectErrorException(String msg, String retryAfter){
        super(msg);
        try {
            mRetryAfter = Integer.parseInt(retryAfter);
        } catch (NumberFormatException ex){
            // A retry value that is not an integer, including null, gives 0 instead of failing.
            mRetryAfter = 0;
        }
    }

    /**
     * Built from a cause, the delay stays 0.
     */
    public ConnectErrorException(Throwable throwable){
        super(throwable);
    }

    public int getRetryAfter() {
        return mRetryAfter;
    }
}
