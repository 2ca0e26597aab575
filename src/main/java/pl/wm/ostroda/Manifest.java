/*
 * Exposes the custom MAPS_RECEIVE permission name as a compile-time string constant.
 */
package pl.wm.ostroda;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="pl.wm.ostroda.permission.MAPS_RECEIVE";
    }
}
