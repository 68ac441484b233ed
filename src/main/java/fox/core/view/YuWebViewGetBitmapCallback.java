/*
 * Receives the bitmap once getting a web view image has finished.
 */
package fox.core.view;

import android.graphics.Bitmap;

public interface YuWebViewGetBitmapCallback {

    void onFinishGetBitmap(Bitmap bitmap);
}
