/*
 * Adapts a server JSON reply to the IHttpResult interface, so the HTTP layer reads the payload,
 * message and code through it.
 */
package com.cq.xlgj.network;

import com.selsaza.core.interfaces.IHttpResult;

public class JSONResult<T> implements IHttpResult<T> {

    public String result;
    public String reason;
    public int code;

    public T data;

    @Override
    public boolean isSuccess() {
        // Success requires the result to equal "success" exactly, so a null or differently cased
        // result counts as failure.
        return "success".equals(result);
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getMessage() {
        return reason;
    }

    @Override
    public String getCode() {
        // The int code is returned as text, so 200 becomes "200".
        return code + "";
    }

}
