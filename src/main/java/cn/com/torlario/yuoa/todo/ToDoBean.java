/*
 * Plain mutable holder for one to-do row. Each field has its own getter and setter with no checks,
 * so a null or blank name, parent or count passes through unchanged.
 */
package cn.com.torlario.yuoa.todo;

/**
 * A row of the to-do list: a group title (menuType 0) or a menu with its count (menuType 1).
 */
public class ToDoBean {
    private String menuName;
    private String menuNum;
    private String parentName;
    private String todoNum;
    /**
     * Only 0 and 1 have a meaning in the class comment. A row whose type is never set keeps the
     * int default 0, so it reads as a group title.
     */
    private int menuType;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuNum() {
        return menuNum;
    }

    public void setMenuNum(String menuNum) {
        this.menuNum = menuNum;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(String todoNum) {
        this.todoNum = todoNum;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }
}
