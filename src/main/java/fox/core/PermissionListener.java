/*
 * Receives a runtime permission result, with the same three values an activity gets.
 */
package fox.core;

public interface PermissionListener {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
