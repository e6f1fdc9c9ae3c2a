package com.lormetro.bear.contract;

/**
 * @program: Bear
 * @description: Throw an exception
 **/
public class CustomizeException extends RuntimeException {
    /**
     * Unchecked wrapper: the tag becomes the message, and the cause is kept for the stack trace.
     */
    public CustomizeException(String tag, Throwable e) {
        super(tag, e);
    }
}
