/*
 * Callback with a boolean for whether a permission is held, plus a separate exception case.
 */
package fox.core.util.permission;

public interface RomPermissionCallBack {

    void onCallBack(boolean hasPermission);

    void onException();
}
