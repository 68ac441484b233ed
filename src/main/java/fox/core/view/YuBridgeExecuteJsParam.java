/*
 * Holds a result's code, message and data and renders them as three escaped, single-quoted
 * JavaScript string arguments.
 */
package fox.core.view;

/**
 * webViiew 交互到js，触发回调参数
 */
public class YuBridgeExecuteJsParam {
    // 结果吗
    private String code;
    // 结果信息
    private String message;
    // 数据
    private Object data;

    public YuBridgeExecuteJsParam(String code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * 传入js的参数转换
     */
    public String toJsString() {
        // A null code or message becomes the text "null", while null data becomes empty. Example:
        // code "0", message "it's" and data null give '0','it\'s',''.
        return new StringBuffer().append("'").append(escapeJs(String.valueOf(code))).append("',").append("'").append(escapeJs(String.valueOf(message))).append("',").append("'").append(escapeJs(data == null ? "" : data.toString())).append("'").toString();
    }

    /**
     * 转义单引号包裹的js字符串中的特殊字符
     */
    private static String escapeJs(String value) {
        // Backslashes are replaced first so the escapes added afterwards stay single.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
