/*
 * Empty implementation of PermissionListener whose three callbacks do nothing, so callers override
 * only the ones they need.
 */
package com.zenberix;

import java.util.List;

public class OnPermsResultCallback implements PermissionListener {


    @Override
    public void onGranted() {

    }

    @Override
    public void onDenied(List<String> deniedList) {

    }

    @Override
    public void onNeverRemind(List<String> deniedList) {

    }
}
