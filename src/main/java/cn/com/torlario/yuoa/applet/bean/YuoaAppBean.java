/*
 * Holds the server's applet fields as strings, with getters only. It has no setters and no
 * constructor that takes values, so its fields stay null unless something fills them by
 * reflection, as JSON mappers do.
 */
package cn.com.torlario.yuoa.applet.bean;

/**
 * An applet as the office server lists it.
 */
public class YuoaAppBean {
    private String orderNum;
    private String remark;
    private String menuName;
    private String menuNum;
    private String filePath;
    private String url;

    public String getOrderNum() {
        return orderNum;
    }

    public String getRemark() {
        return remark;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuNum() {
        return menuNum;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }
}
