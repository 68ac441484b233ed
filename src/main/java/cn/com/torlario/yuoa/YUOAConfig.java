/*
 * Static, mutable endpoints and flags shared app-wide; the derived URLs are built from URL_BASE
 * once at class load, so changing URL_BASE later leaves them unchanged, and agreePrivacyPolicy
 * becomes true after privacy consent.
 */
package cn.com.torlario.yuoa;

public class YUOAConfig {

    static public String URL_BASE = "https://app.oa-portal.example/";
    static public String URL_FILE = "https://app.oa-portal.example";//文件服务器地址

    static public String URL_YUSYAPP = URL_BASE + "mainApp";//主应用地址
    static public String URL_OLD_LOGIN = URL_BASE + "yxapp/main/appLogin.do";
    static public String URL_NOTIFICATION_APP = URL_BASE + "notificationApp";//打开信息推送
    static public String LOGIN_SID = "YX@login";//登录验证session sid

    static public boolean agreePrivacyPolicy = false;

}
