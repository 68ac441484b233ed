/*
 * Delivers either a bitmap or a failure message, through two separate callbacks.
 */
package fox.core;

import android.graphics.Bitmap;

public interface IBitmap {

    void bitMapCallBack(Bitmap bitmap);

    void bitMapFaildCallBack(String msg);
}
