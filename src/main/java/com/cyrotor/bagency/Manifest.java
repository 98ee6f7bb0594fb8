/*
 * Holds the name of the custom push-message permission as a constant.
 */
package com.cyrotor.bagency;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.cyrotor.bagency.permission.JPUSH_MESSAGE";
    }
}
