/*
 * Generic callback taking an int type and an untyped object.
 */
package com.selsaza.core.interfaces;

public interface ICallBack {

    void callBack(int type, Object object);
}
