/*
 * Holds the custom JPush message permission name as a string constant under a nested permission
 * class.
 */
package com.cq.xlgj;

/**
 * <p>Description：手动管理uses-permission 的类</p>
 */
public final class Manifest {

    /**
     * 极光推送
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cq.xlgj.permission.JPUSH_MESSAGE";
    }

}
