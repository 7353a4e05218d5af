/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package evredor.app.jiyataxicustomer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="evredor.app.jiyataxicustomer.permission.C2D_MESSAGE";
    }
}
