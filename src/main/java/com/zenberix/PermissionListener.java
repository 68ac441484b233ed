package com.zenberix;

import java.util.List;

/**
 * The outcome of a permission request made through PermissionsUtil.
 */
public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedList);

    void onNeverRemind(List<String> deniedList);
}
