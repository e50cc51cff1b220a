/*
 * Holds one permission-name constant, scoped to this app's package, for cloud-to-device messaging.
 */
package com.zalrodor.zalrodor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.zalrodor.zalrodor.permission.C2D_MESSAGE";
    }
}
