/*
 * Static helpers around the Baidu Map SDK and Android location services. They cover SDK start-up,
 * checking whether location providers are on, opening the system location settings, and placing a
 * marker on a BaiduMap. They also format dates as year-month-day text with Chinese unit characters
 * and map location result codes to fixed Chinese messages. The class has no fields, so the helpers
 * share no state, and init prepares the SDK that the marker helper's BaiduMap comes from.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import cn.com.torlario.yuoa.R;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BdMapUtil {

    public static void init(Context context) {
        try {
            // Privacy consent is set before initialize, and the coordinate type after it, so
            // LatLng values given to the SDK are read as BD09LL. An SDK exception is only printed,
            // so callers get no sign that start-up failed.
            SDKInitializer.setAgreePrivacy(context, true);
            SDKInitializer.initialize(context);
            SDKInitializer.setCoordType(CoordType.BD09LL);
        } catch (BaiduMapSDKException e) {
            e.printStackTrace();
        }
    }


    public static void checkLocIsEnable(Activity context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Settings open only when both GPS and network providers are off, so one enabled
            // provider is enough. Any exception, including a null location service, is printed and
            // swallowed.
            if (!ok && !network) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike checkLocIsEnable, this looks at the GPS provider alone and does not catch exceptions.
     */
    public static boolean getGpsStatus(Context context) {
        LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void goToOpenGps(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void showMyDialog(Context context, String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(errMsg);
        builder.show();
    }

    /**
     * Adds a draggable marker with the icon_marka image, shifted by a y offset of 30 and drawn at
     * z-index 9, so it sits above overlays with a lower index.
     */
    public static void addAvatarMarker(BaiduMap baiduMap, LatLng latLng) {
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        //构建可拖动的Marker对象
        Marker marker = (Marker) baiduMap.addOverlay(new
                MarkerOptions().position(latLng).yOffset(30).zIndex(9).icon(bitmap).draggable(true));
    }


    public static String getToDayTime() {
        // Uses the device's default time zone and locale for today's date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date d = new Date(System.currentTimeMillis());
        return sdf.format(d);
    }

    /**
     * createTime must be epoch milliseconds written as a decimal string; null or non-numeric input
     * throws inside the try, and the method then returns an empty string.
     */
    public static String formatTime(String createTime) {
        String format = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            format = sdf.format(new Date(Long.parseLong(createTime)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return format;
    }

    public static String getErrMsg(int code) {
        String msg = "";
        // Codes not listed fall to the empty default, so the result is an empty string rather than
        // null.
        switch (code) {
            case 61:
                msg = "GPS定位成功";
                break;
            case 161:
                msg = "网络定位成功";
                break;
            case 162:
                msg = "请求串密文解析失败";
                break;
            case 63:
                msg = "网络异常:请确认当前测试手机网络是否通畅，尝试重新请求定位";
                break;
            case 167:
                msg = "请您检查是否禁用获取位置信息权限，尝试重新请求定位";
                break;
            case 62:
                msg = "定位失败:请检查网络是否正常开启，尝试重新请求定位";
                break;
            case 505:
                msg = "AK不存在或者非法,请重新申请";
                break;
            case 67:
                msg = "离线定位失败";
                break;
            case 66:
                msg = "离线定位";
                break;
            case 70:
                msg = "定位失败，请检查是否授予定位权限";
                break;
            case 69:
                msg = "定位失败，请检查定位服务开关是否打开";
                break;
            case 71:
                msg = "定位失败，请检查定位服务开关是否打开，以及是否授予定位权限";
                break;
            default:

        }
        return msg;

    }
}
