package cn.com.torlario.yuoa.utils;

/**
 * The container's network checks under the office app's name.
 */
public class NetworkUtil extends fox.core.util.NetworkUtil {
}
