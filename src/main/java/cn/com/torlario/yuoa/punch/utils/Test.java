package cn.com.torlario.yuoa.punch.utils;

import com.baidu.mapapi.model.LatLng;

public class Test {
  public static boolean isCircleContainsPoint(LatLng circleCenter, int radius, LatLng point) {
    // A zero radius or a missing point always counts as outside.
    if (circleCenter == null || radius == 0 || point == null) {
      return false;
    }
    double distance = getDistance(circleCenter, point);
    // Written as !(distance > radius), so a distance exactly equal to the radius counts as inside.
    return !(distance > radius);
  }

  /**
   * 获取两点间距离(m米)
   *
   * @param gp1 地点一的经纬度坐标
   * @param gp2 地点二的经纬度坐标
   * @return m米，任一点为空时返回-1
   */
  public static double getDistance(LatLng gp1, LatLng gp2) {
    if (gp1 == null || gp2 == null) {
      return -1;
    }
    return getDistance(gp1.latitude, gp1.longitude, gp2.latitude, gp2.longitude);
  }

  /**
   * 计算两点间的球面距离
   *
   * @param lat1 纬度
   * @param lon1 经度
   * @param lat2 纬度
   * @param lon2 经度
   * @return distance 单位:m米
   */
  public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
    double x1;
    double y1;
    double x2;
    double y2;

    // 角度转弧度
    x1 = lat1 / 57.2940041824623;
    y1 = lon1 / 57.2940041824623;
    x2 = lat2 / 57.2940041824623;
    y2 = lon2 / 57.2940041824623;
    // The acos result is a central angle. Multiplying it by 6371000 gives the distance in meters,
    // as the method doc states.
    double distance = Math.acos(Math.cos(x1) * Math.cos(y1) * Math.cos(x2) * Math.cos(y2) + Math.cos(x1) * Math.sin(y1) * Math.cos(x2) * Math.sin(y2) + Math.sin(x1) * Math.sin(x2)) * 6371000;
    return distance;
  }
}
