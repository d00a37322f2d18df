/*
 * Holds the library's Application in a static field. A caller creates a Builder, sets options and
 * calls build(). build() stores the Application, switches LogUtil output on or off and registers
 * the Application with SystemExitManager.
 */
package com.selsaza.core;

import android.app.Application;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.manager.SystemExitManager;

public class ZsxApplicationManager {

    private static Application application;

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    /** null until build() has run */
    public static Application getApplication() {
        return application;
    }

    public static class Builder {
        private final Application application;
        /**
         * Defaults to false, so logging stays off unless setLogDebug(true) is called before
         * build().
         */
        private boolean logDebug;

        private Builder(Application application) {
            this.application = application;
        }

        public Builder setLogDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        /** Accepted for the callers; nothing in the library reads the network state. */
        public Builder setMonitorNet(boolean monitorNet) {
            return this;
        }

        public void build() {
            // Each build() replaces the stored Application, so getApplication returns the last one
            // built.
            ZsxApplicationManager.application = application;
            LogUtil.DEBUG = logDebug;
            SystemExitManager.register(application);
        }
    }
}
