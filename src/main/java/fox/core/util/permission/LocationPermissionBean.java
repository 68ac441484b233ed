/*
 * Mutable flags that anonymous callbacks share to record the progress, outcome and failure of an
 * asynchronous permission check.
 */
package fox.core.util.permission;

public class LocationPermissionBean {
    //是否正在询问权限
    boolean permissioning = true;
    //是否有权限
    boolean hasPermission = false;
    //是否异常
    boolean exceptioned = false;

}
