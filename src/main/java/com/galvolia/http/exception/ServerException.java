package com.galvolia.http.exception;

/**
 * An error that the server reports in its answer, with the server's message.
 */
public class ServerException extends RuntimeException {

    /**
     * Unchecked, so it passes through callbacks that declare no exceptions.
     */
    public ServerException(String message) {
        super(message);
    }
}
