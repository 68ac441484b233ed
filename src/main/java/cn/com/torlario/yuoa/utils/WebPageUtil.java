/*
 * Opens web pages in MyWebActivity, passing the start URL and two display flags as intent extras.
 * Every overload funnels into the four-argument openWebPage, defaulting to an immersive status bar
 * and no loading indicator. URLs without an http, https or file scheme count as relative and are
 * prefixed with the directory of the configured web_startUrl. getActorno builds an encrypted
 * string from the logged-in user number and the current time.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.login.LoginUserInfo;

import fox.core.preference.ConfigPreference;

public class WebPageUtil {
    /**
     * 打开自定义页面路径
     */
    public static final String customPageUrl = "customPageIndex.html?setCustomPage=";

    /**
     * 打开原生自定义页面
     * @param pageName 自定义页面名称
     * @param pageParams 页面参数
     */
    public static void openWebPage(Context context, String pageName, String pageParams){
        if(!TextUtils.isEmpty(pageName)){
            String url = customPageUrl + pageName;
            // pageParams must not be null; the empty object "{}" adds nothing, otherwise {"a":1}
            // becomes &pageParams=%7B%22a%22%3A1%7D.
            if(!pageParams.equals("{}")){
                url+= "&pageParams="+Uri.encode(pageParams);
            }
            openWebPage(context,url,true);
        }
    }


    /**
     * 打开网页
     */
    public static void openWebPage(Context context, String url){
        openWebPage(context,url,true);
    }

    /**
     * 打开网页
     * @param transStatusBar 是否沉浸式状态栏
     */
    public static void openWebPage(Context context,String url,boolean transStatusBar){
        openWebPage(context,url,transStatusBar,false);
    }

    /**
     * 打开网页
     * @param transStatusBar 是否沉浸式状态栏
     * @param showLoading 加载进度是否显示（true：显示，false：不显示）
     */
    public static void openWebPage(Context context,String url,boolean transStatusBar,boolean showLoading){
        String www_path = getWWW_Path();
        String startUrl = url;
        if(!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:///")){
            //只传文件名
            startUrl = www_path + url;
        }
        Intent intent = new Intent(context, MyWebActivity.class);
        intent.putExtra("startUrl",startUrl);
        intent.putExtra("transStatusBar",transStatusBar);
        intent.putExtra("showLoading", showLoading);
        // Needed because the context may not be an activity, and starting an activity from outside
        // one requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 取配置的起始地址去掉最后一段后的目录路径
     */
    public static String getWWW_Path() {
        try {
            ConfigPreference instance = ConfigPreference.getInstance();
            String web_startUrl = instance.getString("web_startUrl", "");
            // Without a configured start URL, relative names are passed on unchanged.
            if(TextUtils.isEmpty(web_startUrl)) return "";
            String www_path = "";
            String[] split = web_startUrl.split("/");
            for(int i = 0;i <split.length;i++){
                if(i< split.length-1){
                    www_path += split[i] + "/";
                }
            }
            return www_path;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getActorno(){
        String actorno = "";
        try {
            String userNo = LoginUserInfo.getUserNo();
            long time = System.currentTimeMillis();
            // The plaintext is the user number, a comma, and the millisecond time; any failure
            // leaves the result empty.
            String paramData = userNo + "," + time;
            actorno = new EncryptTool().encryptString(paramData,"YOUR_ENCRYPT_KEY");
        }catch (Exception e){
            e.printStackTrace();
        }
        return actorno;
    }
}
