/*
 * Holds app-wide constants: a default application id, a gateway base address, and the integer
 * codes for network types, plus a lookup that turns such a code into a display name.
 */
package fox.core.cons;

/**
 * 常量配置
 *
 */

public class Constants {

    /**
     * 默认应用ID
     */
    public static final String DEFAULT_APPID = "10000004";


    /**
     * Gateway base address; it already ends in a slash, so a relative path can be appended to it
     * directly.
     */
    public static final String ADDRESS_GATEWAY = "http://203.0.113.10:18080/yump-mgw/";


    /**
     * 移动网络类型
     */
    public static class NetType {
        /**
         * 未知
         */
        public static final int NETWORN_UNKNOW = 0;
        /**
         * 无网络
         */
        public static final int NETWORN_NONE = 1;
        /**
         * 2G
         */
        public static final int NETWORN_2G = 5;
        /**
         * GPRS
         */
        public static final int NETWORN3 = 3;
        /**
         * 3G
         */
        public static final int NETWORN_3G = 6;
        /**
         * 4G
         */
        public static final int NETWORN_4G = 7;
        /**
         * 5G
         */
        public static final int NETWORN_5G = 12;
        /**
         * Wifi
         */
        public static final int NETWORN_WIFI = 2;

        /**
         * 以太网
         */
        public static final int NETWORN_ETHERNET = 11;

        /**
         * 获取网络类型名字
         *
         * @param netType 网络类型id
         * @return 网络类型名字
         */
        public static String getNetTypeName(int netType) {
            // Starts from the no-network label, so any code that no case below matches (4, 8 or 9,
            // for example) also yields that label.
            String name = "无网络";
            switch (netType) {
                case NETWORN_NONE:
                    name = "无网络";
                    break;
                case NETWORN_WIFI:
                    name = "wifi";
                    break;
                case NETWORN_2G:
                    name = "2G";
                    break;
                // Code 3 gives the GPRS label; the constant's name carries no type word, so match
                // it by value.
                case NETWORN3:
                    name = "GPRS";
                    break;
                case NETWORN_3G:
                    name = "3G";
                    break;
                case NETWORN_4G:
                    name = "4G";
                    break;
                case NETWORN_5G:
                    name = "5G";
                    break;
                case NETWORN_ETHERNET:
                    name = "以太网";
                    break;
                // Code 0 has its own unknown label, which is distinct from the no-network default
                // that unmatched codes get.
                case NETWORN_UNKNOW:
                    name = "未知";
                    break;
            }
            return name;
        }
    }

}
