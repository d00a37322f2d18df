package com.selsaza.core.interfaces;

/** Server envelope: every loader decides success by isSuccess(). */
public interface IHttpResult<T> {

    boolean isSuccess();

    T getData();

    String getMessage();

    String getCode();
}
