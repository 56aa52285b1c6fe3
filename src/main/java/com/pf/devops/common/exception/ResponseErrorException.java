/*
 * Checked exception for an error response that keeps the HTTP status code given to either
 * constructor.
 */
package com.pf.devops.common.exception;

public class ResponseErrorException extends Exception{
    private int httpCode;
    public ResponseErrorException(String msg,int code){
        super(msg);
        httpCode = code;
    }

    public ResponseErrorException(Throwable throwable,int code){
        super(throwable);
        httpCode = code;
    }

    public int getHttpCode() {
        return this.httpCode;
    }
}
