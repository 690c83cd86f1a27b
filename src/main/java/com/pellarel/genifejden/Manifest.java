package com.pellarel.genifejden;

/**
 * Declares one permission name constant, C2D_MESSAGE, inside a nested permission class.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="android.permission.permission.C2D_MESSAGE";
    }
}
