/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.elrilia.qtron.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elrilia.qtron.android.permission.C2D_MESSAGE";
    }
}
