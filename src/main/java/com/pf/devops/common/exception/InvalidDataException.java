/*
 * Checked exception for bad data, built from a message or a cause.
 */
package com.pf.devops.common.exception;

public class InvalidDataException extends Exception{
    public InvalidDataException(String message){
        super(message);
    }

    public InvalidDataException(Throwable thr){
        super(thr);
    }
}
