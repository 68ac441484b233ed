/*
 * Shared constants; REQUEST_CODE is the code the camera, crop and pick helpers start activities
 * with.
 */
package fox.core.ext.jsapi.mediahelper;

public class MediaConstant {

    public static final int REQUEST_CODE = 100;
    public static final String URI_CAMERA = "torlario://open.camera";
    public static final String ACTION_YU_SYS = "action.fox.device.system";

    private MediaConstant() {
    }
}
