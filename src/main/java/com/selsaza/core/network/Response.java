/*
 * Public holder for an HTTP answer's status code, success flag and body text.
 */
package com.selsaza.core.network;

public class Response {

    public int code;
    public boolean isSuccess;
    public String body;
}
