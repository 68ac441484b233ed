package cn.com.torlario.yuoa.applet.util;

import cn.com.torlario.yuoa.applet.bean.SubMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's applets as last loaded: list 1 shown on the home grid, list 2 hidden. Getters hand
 * out copies, so an edit changes nothing here until it is saved back.
 */
public class AppletMeunDataUtil {

    private static List<SubMenuBean> subMenuList1 = new ArrayList<>();
    private static List<SubMenuBean> subMenuList2 = new ArrayList<>();

    public static synchronized List<SubMenuBean> getSubMenuList1() {
        return new ArrayList<>(subMenuList1);
    }

    public static synchronized void setSubMenuList1(List<SubMenuBean> list) {
        subMenuList1 = list == null ? new ArrayList<SubMenuBean>() : new ArrayList<>(list);
    }

    public static synchronized List<SubMenuBean> getSubMenuList2() {
        return new ArrayList<>(subMenuList2);
    }

    public static synchronized void setSubMenuList2(List<SubMenuBean> list) {
        subMenuList2 = list == null ? new ArrayList<SubMenuBean>() : new ArrayList<>(list);
    }
}
