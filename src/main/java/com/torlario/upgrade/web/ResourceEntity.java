package com.torlario.upgrade.web;

import java.util.ArrayList;

/**
 * The offline-package check's answer: one entry per web module with a newer package.
 */
public class ResourceEntity {

    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        int offId;
        String offUrl;
        String md5;
        /** "0" skip, "1" forced, "2" soft */
        String upgradeFlag;
        String appId;
        String moduleNm;
        /** 1 incremental (applied over the current module), 2 full */
        int offType;
        String influence;

        public String getModuleNm() {
            return moduleNm;
        }

        public int getOffId() {
            return offId;
        }

        public String getMd5() {
            return md5;
        }

        public int getOffType() {
            return offType;
        }
    }
}
