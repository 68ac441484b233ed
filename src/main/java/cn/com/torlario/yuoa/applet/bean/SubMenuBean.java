/*
 * Holds one applet's fields as plain strings, with getters and setters and no checks or logic.
 * Every field stays null until it is set. orderNum is also a string, so comparing two values as
 * text puts "10" before "9".
 */
package cn.com.torlario.yuoa.applet.bean;

/**
 * One applet as the grid and the editor show it.
 */
public class SubMenuBean {
    private String id;
    private String name;
    private String desc;
    private String icon;
    private String url;
    private String orderNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
}
