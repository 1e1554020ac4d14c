/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package jp.co.zenrerix.subaru3EN;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.zenrerix.subaru3EN.permission.C2D_MESSAGE";
    }
}
