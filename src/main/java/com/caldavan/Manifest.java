/*
 * Exposes one permission name as a string constant for other code.
 */
package com.caldavan;

public final class Manifest {
    
    public static final class permission {
        /**
         * This is a compile-time constant, so referencing classes inline its value.
         */
        public static final java.lang.String C2D_MESSAGE="com.caldavan.permission.C2D_MESSAGE";
    }
}
