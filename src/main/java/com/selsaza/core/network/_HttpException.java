/*
 * Exception built from a status code and a message text.
 */
package com.selsaza.core.network;

public class _HttpException extends Exception {

    public _HttpException(int code, String message) {
        super(message);
    }
}
