/*
 * Stand-in for the Baidu face liveness SDK (a device service, not served). Its licence check stays
 * in force: init refuses, as the licence cannot be verified here. The liveness run itself takes its
 * picture from the device camera, the way the punch screen takes one.
 */
package com.baidu.idl.facelive.api.entity;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Liveness settings; this stand-in keeps the liveness type and the output compression.
 */
public class FaceLiveConfig {

    private final Map<FaceLivenessType, LivenessValueModel> models = new EnumMap<>(FaceLivenessType.class);
    private FaceLivenessType livenessType = FaceLivenessType.ACTIONLIVENESS;
    private int compressValue = 100;

    public void setQualityLevel(Context context, int level) {
    }

    public LivenessValueModel getLivenessValueModel(FaceLivenessType type) {
        LivenessValueModel model = models.get(type);
        if (model == null) {
            model = new LivenessValueModel();
            models.put(type, model);
        }
        return model;
    }

    public void setFaceLivenessType(FaceLivenessType type, LivenessValueModel model) {
        livenessType = type;
        models.put(type, model);
    }

    public void setCompressValue(int value) {
        compressValue = value;
    }

    public int getCompressValue() {
        return compressValue;
    }

    public void setSound(boolean sound) {
    }

    public void setOpenRecord(boolean record) {
    }

    public void setShowResultView(boolean show) {
    }

    public void setOutputImageType(int type) {
    }

    public void setIsShowTimeoutDialog(boolean show) {
    }
}
