/*
 * Looks up a string resource by id through ResourseUtil.getStringById.
 */
package fox.core.util;

public class StringResUtil {

    public static String getResString(int resId) {
        return ResourseUtil.getStringById(resId);
    }
}
