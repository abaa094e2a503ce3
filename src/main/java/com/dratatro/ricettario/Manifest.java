/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.dratatro.ricettario;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dratatro.ricettario.permission.C2D_MESSAGE";
    }
}
