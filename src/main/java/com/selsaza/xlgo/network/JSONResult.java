/*
 * Adapts a response body with result, reason and data fields to IHttpResult. Success means the
 * result field is exactly "success"; any other value, including null, counts as failure. The raw
 * result string is also returned as the code.
 */
package com.selsaza.xlgo.network;

import com.selsaza.core.interfaces.IHttpResult;

public class JSONResult<T> implements IHttpResult<T> {

    public String result;   // 返回状态代码，success 表示成功
    public String reason;   // 返回错误信息
    public T data;          // 返回具体数据


    @Override
    public boolean isSuccess() {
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
        return result;
    }
}
