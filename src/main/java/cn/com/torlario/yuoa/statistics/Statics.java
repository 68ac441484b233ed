/*
 * Sends usage statistics records. Each public method builds a caret-separated string on a
 * YuExecutors worker thread and passes it to http, which POSTs it to the URL stored under the
 * "statics" preference. Every record starts with a type code (7, 8, 9, 12 or 13, listed in the
 * comment below the imports). Shared device fields follow: the channel from "appId_ebank", the
 * device model from type, OS name and version, network type, app version and device id. The
 * event-specific values come last. The calling thread only submits the task and gets no result
 * back.
 */
package cn.com.torlario.yuoa.statistics;

import android.content.Context;
import android.os.Build;

import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DeviceInfo;
import fox.core.util.SystemInfoUtil;
import fox.core.util.TelephonyUtil;

import java.util.HashMap;

/*
    s=7;click
    s=8;tab
    s=9;app登录
    s=12：页面停留
    s=13：app 升级
*/
public class Statics{

    /**
     * APP 登录接口
     * s 接口类型，“9”代表登陆接口
     * cc 产品编码，固定值“107”
     * chanel_id 渠道编号
     * equ 登陆设备
     * oss 操作系统
     * osv  操作系统版本
     * ni 网络标示
     * av 当前APP版本
     * lt 终端类型
     * ado 设备唯一码
     * uid 用户唯一码
     * un 用户名
     * Lt 登陆方式
     * Et 登陆时间
     * Ls 登录结果
     * spt 三网运营商
     * @param userId
     * @param userName
     * @param loginType
     * @param loginTime
     */
    public static void appLogin(String userId,String userName,String loginType,long loginTime,int loginResult){
        // The lambda runs on the executor, so network type, device id and the other device values
        // are read when the task runs, not when appLogin is called.
        YuExecutors.getInstance().execute(() -> {
            try {
                // Fields follow the list above: 9 and 107 fill s and cc, the 0 fills the lt slot,
                // and the operator comes last, for 16 fields joined by 15 carets. A null userId or
                // userName is appended as the text "null".
                StringBuffer input = new StringBuffer()
                        .append(9).append("^")
                        .append(107).append("^")
                        .append(ConfigPreference.getInstance().getString("appId_ebank",""))
                        .append("^")
                        .append(Statics.type())
                        .append("^")
                        .append(SystemInfoUtil.os())
                        .append("^")
                        .append(SystemInfoUtil.sysVersion())
                        .append("^")
                        .append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(Platform.getInstance().getApplicationContext())))
                        .append("^")
                        .append(AppUtils.getVersionName(Platform.getInstance().getApplicationContext()))
                        .append("^")
                        .append(0)
                        .append("^")
                        .append(DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()))
                        .append("^")
                        .append(userId)
                        .append("^")
                        .append(userName)
                        .append("^")
                        .append(loginType)
                        .append("^")
                        .append(loginTime)
                        .append("^")
                        .append(loginResult)
                        .append("^")
                        .append(TelephonyUtil.getOperator(Platform.getInstance().getApplicationContext()));

                // Any exception from building the string or from http is caught and discarded, so
                // a login report never surfaces an error.
                http(input.toString());
            } catch (Exception e){}
        }, "statics");
    }


    /**
     * APP 登录接口
     * s 接口类型，“9”代表登陆接口
     * cc 产品编码，固定值“107”
     * chanel_id 渠道编号
     * equ 登陆设备
     * oss 操作系统
     * osv  操作系统版本
     * ni 网络标示
     * av 当前APP版本
     * lt 终端类型
     * ado 设备唯一码
     * uid 用户唯一码
     * un 用户名
     * Lt 登陆方式
     * Et 登陆时间
     * Ls 登录结果
     * spt 三网运营商
     * @param userId
     * @param userName
     * @param loginType
     * @param loginTime
     */
    public static void appLogin(String userId,String userName,String loginType,long loginTime,int loginResult,Context context){
        // Builds the same record as the other appLogin, but network type, app version, device id
        // and operator are read through the given context instead of the platform's application
        // context.
        YuExecutors.getInstance().execute(() -> {
            try {
                StringBuffer input = new StringBuffer()
                        .append(9).append("^")
                        .append(107).append("^")
                        .append(ConfigPreference.getInstance().getString("appId_ebank",""))
                        .append("^")
                        .append(Statics.type())
                        .append("^")
                        .append(SystemInfoUtil.os())
                        .append("^")
                        .append(SystemInfoUtil.sysVersion())
                        .append("^")
                        .append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)))
                        .append("^")
                        .append(AppUtils.getVersionName(context))
                        .append("^")
                        .append(0)
                        .append("^")
                        .append(DeviceIdGenerator.readDeviceId(context))
                        .append("^")
                        .append(userId)
                        .append("^")
                        .append(userName)
                        .append("^")
                        .append(loginType)
                        .append("^")
                        .append(loginTime)
                        .append("^")
                        .append(loginResult)
                        .append("^")
                        .append(TelephonyUtil.getOperator(context));

                http(input.toString());
            } catch (Exception e){}
        }, "statics");
    }

    /**
     * click
     * t 		接口类型
     * vn 		版本编号
     * CC 		产品编号
     * chanle_id 	渠道编号
     * equ 		设备类型
     * oss 		操作系统
     * osv 		操作系统版本号
     * ni 		网络类型
     * av 		版本号
     * lt 		终端类型
     * ado 		设备号
     * page_id 	页面id
     * ele_id 	按钮id
     * ele_type 	按钮类型
     * ele_ver 	按钮位置序号
     * @param pageId
     * @param elementId
     * @param clickType
     * @param clickValue
     */
    public static void click(String pageId,String elementId,String clickType,String clickValue){
        // Unlike appLogin, the second field is the "static_version" preference (empty when unset)
        // instead of the fixed 107. The body has no try block, so an exception while building
        // propagates out of the task instead of being swallowed.
        YuExecutors.getInstance().execute(() -> {
            // Builds 14 fields: type 7, version, channel, the shared device fields with 0 in the
            // lt slot, then page id, element id, click type and click value.
            StringBuffer input = new StringBuffer()
                    .append(7).append("^")
                    .append(ConfigPreference.getInstance().getString("static_version",""))
                    .append("^")
                    .append(ConfigPreference.getInstance().getString("appId_ebank",""))
                    .append("^")
                    .append(Statics.type())
                    .append("^")
                    .append(SystemInfoUtil.os())
                    .append("^")
                    .append(SystemInfoUtil.sysVersion())
                    .append("^")
                    .append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(Platform.getInstance().getApplicationContext())))
                    .append("^")
                    .append(AppUtils.getVersionName(Platform.getInstance().getApplicationContext()))
                    .append("^")
                    .append(0)
                    .append("^")
                    .append(DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()))
                    .append("^")
                    .append(pageId)
                    .append("^")
                    .append(elementId)
                    .append("^")
                    .append(clickType)
                    .append("^")
                    .append(clickValue);

            http(input.toString());
        }, "statics");
    }

    /**
     * tab
     * t 		接口类型
     * vn 		版本编号
     * CC 		产品编号
     * chanle_id 	渠道编号
     * equ 		设备类型
     * oss 		操作系统
     * osv 		操作系统版本号
     * ni 		网络类型
     * av 		版本号
     * lt 		终端类型
     * ado 		设备号
     * page_id 	页面id
     * name 	页面名称
     * refer_page 	转入页面
     * timestamp 	时间戳
     * @param pageId
     * @param name
     * @param referPage
     * @param timestamp
     */
    public static void pageShow(String pageId,String name,String referPage,long timestamp){
        YuExecutors.getInstance().execute(() -> {
            // Uses the same layout as click but with type 8, ending with page id, page name,
            // referring page and the timestamp written as a decimal number.
            StringBuffer input = new StringBuffer()
                    .append(8).append("^")
                    .append(ConfigPreference.getInstance().getString("static_version",""))
                    .append("^")
                    .append(ConfigPreference.getInstance().getString("appId_ebank",""))
                    .append("^")
                    .append(Statics.type())
                    .append("^")
                    .append(SystemInfoUtil.os())
                    .append("^")
                    .append(SystemInfoUtil.sysVersion())
                    .append("^")
                    .append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(Platform.getInstance().getApplicationContext())))
                    .append("^")
                    .append(AppUtils.getVersionName(Platform.getInstance().getApplicationContext()))
                    .append("^")
                    .append(0)
                    .append("^")
                    .append(DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()))
                    .append("^")
                    .append(pageId)
                    .append("^")
                    .append(name)
                    .append("^")
                    .append(referPage)
                    .append("^")
                    .append(timestamp);

            http(input.toString());
        }, "statics");
    }


    /**
     * pageTime
     * t 接口类型
     * vn 版本编号
     * CC 产品编号
     * chanle_id 渠道编号
     * equ 设备类型
     * oss 操作系统
     * osv 操作系统版本号
     * ni 网络类型
     * av 版本号
     * lt 终端类型
     * ado 设备号
     * UserID    用户号
     * page_id 页面id
     * UserName 用户名
     * RefererPage 转入页面
     * start_time 页面开始时间
     * end_time   页面结束时间
     * stay   停留时长
     * Spt 三网运营商
     *
     * @param pageId
     * @param name
     * @param referPage
     * @param startTime
     * @param endTime
     * @param context
     */
    public static void pageTime(String pageId, String name, String referPage,
                                String startTime, String endTime, long stay,Context context) {

        // Device lookups use the caller's context, which the lambda keeps a reference to until the
        // task runs.
        YuExecutors.getInstance().execute(() -> {
            // Builds 17 fields: type 12, version, channel, the device fields, page id, name,
            // referring page, the start and end times as given, the stay value, and the operator
            // last.
            StringBuffer input = new StringBuffer()
                    .append(12).append("^")
                    .append(ConfigPreference.getInstance().getString("static_version", "107"))
                    .append("^")
                    .append(ConfigPreference.getInstance().getString("appId_ebank",""))
                    .append("^")
                    .append(Statics.type())
                    .append("^")
                    .append(SystemInfoUtil.os())
                    .append("^")
                    .append(SystemInfoUtil.sysVersion())
                    .append("^")
                    .append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)))
                    .append("^")
                    .append(AppUtils.getVersionName(context))
                    .append("^")
                    .append(0)
                    .append("^")
                    .append(DeviceIdGenerator.readDeviceId(context))
                    .append("^")
                   .append(pageId)
                    .append("^")
                    .append(name)
                    .append("^")
                    .append(referPage)
                    .append("^")
                    .append(startTime)
                    .append("^")
                    .append(endTime)
                    .append("^")
                    .append(stay)
                    .append("^")
                    .append(TelephonyUtil.getOperator(context));
            http(input.toString());
        }, "statics");
    }

    /**
     * t 接⼝类型
     * vn 版本编号
     * CC 产品编号
     * chanle_id 渠道编号
     * equ 设备类型
     * oss 操作系统
     * osv 操作系统版本号
     * ni 网络类型
     * ado 设备号
     * av 当前版本号
     * nv 最新版本号
     * UD 升级包地址
     * UT 升级类型
     * loca_version 本地版本号
     * updatestatue 升级状态
     * updateresult 升级结果
     * @param updatestatue
     * @param updateresult
     * @param UD 升级包地址
     * @param UT 升级类型
     */
    public static void appUpdate(String updatestatue,String updateresult,String UD,String UT,String nv,String local_version,String updateErrorStatus,String updateErrorType){
        // The application context is fetched on the calling thread before the task is submitted,
        // and the task then reuses it.
        Context context = Platform.getInstance().getApplicationContext();
        YuExecutors.getInstance().execute(() -> {
            // Fields in the order built: type 13, version, channel, model, OS, OS version,
            // network, device id, app version, then updateresult, UD, UT, nv, updatestatue,
            // local_version and the two error fields, 17 in all. Prefixing "" turns a null
            // argument into the text "null".
            StringBuffer input = new StringBuffer()
                    .append(13).append("^")
                    .append(ConfigPreference.getInstance().getString("static_version", "107"))
                    .append("^")
                    .append(ConfigPreference.getInstance().getString("appId_ebank",""))
                    .append("^")
                    .append(Statics.type())
                    .append("^")
                    .append(SystemInfoUtil.os())
                    .append("^")
                    .append(SystemInfoUtil.sysVersion())
                    .append("^")
                    .append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)))
                    .append("^")
                    .append(DeviceIdGenerator.readDeviceId(context))
                    .append("^")
                    .append(AppUtils.getVersionName(context))
                    .append("^")
                    .append(""+updateresult)
                    .append("^")
                    .append(""+UD)
                    .append("^")
                    .append(""+UT)
                    .append("^")
                    .append(""+nv)
                    .append("^")
                    .append(""+updatestatue)
                    .append("^")
                    .append(""+local_version)
                    .append("^")
                    .append(""+updateErrorStatus)
                    .append("^")
                    .append(""+updateErrorType);
            http(input.toString());
        }, "statics");
    }

    /**
     * Sends one record as the request parameter. The callback methods are empty, so neither
     * success nor error is acted on and nothing is retried.
     */
    private static void http(String input){
        final HttpInputData httpInputData = new HttpInputData();
        httpInputData.setUrl(ConfigPreference.getInstance().getString("statics",""));
        httpInputData.setParameter(input);
        // Request settings: POST with the whole caret string as the parameter, a timeout of 30 in
        // the router's units, SSL verification on, encryption flag "0" and no extra headers.
        httpInputData.setMethod("POST");
        httpInputData.setTimeout(30);
        httpInputData.setSslVerify(true);
        httpInputData.setIsEncrypt("0");
        httpInputData.setHeader(new HashMap<String,String>());
        try {
            ModuleRouterManager.httpForHttpInputData(httpInputData, new IHttpClientCallback() {
                @Override
                public void onSuccess(HttpResultData data) {
                }

                @Override
                public void onError(HttpResultData data) {
                }

                @Override
                public void onProgress() {
                }
            });
        } catch (YUParamsException e) {
            e.printStackTrace();
        } catch (YUModuleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the device model from Build.MODEL, which fills the equipment field in every record.
     */
    public static String type() {
        return Build.MODEL;
    }
}
