/*
 * Holds the id and url fields taken from a received push message.
 */
package com.cq.xlgj.entity;

/**
 * 推送收到的数据
 */
public class PushBean {
    public String id;
    public String url;
}
