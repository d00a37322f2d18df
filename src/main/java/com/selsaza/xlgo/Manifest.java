/*
 * Holds one permission name string constant for code to reference.
 */
package com.selsaza.xlgo;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.cq.xlgj.permission.JPUSH_MESSAGE";
    }
}
