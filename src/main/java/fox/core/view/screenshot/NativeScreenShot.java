/*
 * Captures a web view as a bitmap, saves it to the path from the options and reports through
 * IScreenShot. captureScreen takes a long capture when isLong is "1": it records the whole
 * scrollable page with capturePicture and draws it on a pool thread. Any other value takes a
 * visible-area capture that draws the view on the UI thread and crops the margins on a pool
 * thread. On Flyme the long path also posts an animated scroll through animalWebScroll, which
 * moves the page by deltas tracked in preScrollY. Results and errors are reported from pool
 * threads in both paths.
 */
package fox.core.view.screenshot;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;

import fox.core.cons.GlobalCode;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BitmapUtil;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.util.RomUtils;
import fox.core.view.YuWebView;

/**
 * 原生截屏方案屏幕截屏功能
 */
public class NativeScreenShot {
    private final Class TAG = NativeScreenShot.class;

    private YuWebView xWalkCommonWebView;
    private ScreenShotOpt mScreenShotOpt;
    private IScreenShot iScreenShot;
    /**
     * Offset already applied by animalWebScroll; it is kept across frames so that each frame
     * scrolls only by the difference from it.
     */
    private int preScrollY = 0;

    /**
     * Stores references only; nothing is captured until captureScreen is called.
     */
    public NativeScreenShot(ScreenShotOpt screenShotOpt, YuWebView xWalkCommonWebView, IScreenShot iScreenShot) {
        this.xWalkCommonWebView = xWalkCommonWebView;
        this.iScreenShot = iScreenShot;
        this.mScreenShotOpt = screenShotOpt;
    }

    /**
     * 原生WebView 截屏
     */
    public void captureScreen() {
        xWalkCommonWebView.setNotCutting(false);
        int width = xWalkCommonWebView.getWidth();

        if (mScreenShotOpt.isLong.equals("1")) {
            //长截屏
            int height = xWalkCommonWebView.computeVerticalScrollRange();
            // Read before drawing so the Flyme branch can scroll by this amount afterwards.
            int scrollY = xWalkCommonWebView.getPositionY();
            // The picture is taken on the calling thread; only rasterising it moves to the pool.
            Picture snapShot = ((WebView) xWalkCommonWebView.getView()).capturePicture();
            YuExecutors.getInstance().execute(() -> {
                // ARGB_4444 uses 2 bytes per pixel, so a 1080 by 20000 page needs about 43 MB
                // instead of about 86 MB at ARGB_8888.
                Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas1 = new Canvas(mBitmap);
                LogHelper.info(NativeScreenShot.class, " scrollY " + scrollY);
                snapShot.draw(canvas1);
                // View scrolling has to happen on the UI thread, hence the post from this pool
                // thread.
                if (RomUtils.isFlyme()) {
                    //Flyme 系统下滚动回截屏前的位置
                    xWalkCommonWebView.post(()->{
                        // Moves the page down by up to scrollY from wherever it is at that moment,
                        // stopping early at the bottom.
                        animalWebScroll(scrollY);
                    });
                }
                try {
                    // The caller receives the same bitmap that was saved; it is not recycled here.
                    BitmapUtil.saveBitmap(mBitmap, mScreenShotOpt.getAsbPath());
                    iScreenShot.onResult(mScreenShotOpt.getAsbPath(), mBitmap);
                } catch (Exception e) {

                    // Reports a failed save under WEBVIEW_PATH_EXCEPTION; an exception thrown by
                    // onResult itself also ends up here.
                    iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION,
                            GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                    e.printStackTrace();
                }


            }, "capturePicture");

        } else {
            //短截屏
            xWalkCommonWebView.post(() -> {
                // Runs after the post, on the UI thread, where the view's height is the visible
                // area only.
                int height = xWalkCommonWebView.getHeight();
                // RGB_565 has no alpha channel and uses 2 bytes per pixel.
                Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas1 = new Canvas(mBitmap);
                canvas1.save();
                canvas1.clipRect(0, 0, width, height);
                xWalkCommonWebView.draw(canvas1);
                canvas1.restore();
                // Cropping, saving and the callbacks move to the pool so the UI thread only draws.
                YuExecutors.getInstance().execute(() -> {


                //按边距裁剪并返回
                Bitmap bitmap1 = Bitmap.createBitmap(mBitmap, (int) (mScreenShotOpt.left * DisplayUtil.getDensity())
                        , (int) (mScreenShotOpt.top * DisplayUtil.getDensity())
                        , (int) (mBitmap.getWidth() - mScreenShotOpt.left * DisplayUtil.getDensity() - mScreenShotOpt.right * DisplayUtil.getDensity())
                        , (int) (mBitmap.getHeight() - mScreenShotOpt.top * DisplayUtil.getDensity() - mScreenShotOpt.bottom * DisplayUtil.getDensity()));
                // The crop above turns margins into pixels with getDensity(). For example,
                // margins of 10 left and 10 right with a factor of 3 on a width of 1080 give x 30
                // and width 1020. Margins at least as wide as the bitmap make createBitmap throw
                // outside this try, so neither callback runs.
                try {
                    BitmapUtil.saveBitmap(bitmap1, mScreenShotOpt.getAsbPath());
                    iScreenShot.onResult(mScreenShotOpt.getAsbPath(), bitmap1);
                    // Only the uncropped bitmap is recycled, and only after a successful save and
                    // callback; bitmap1 goes to the caller.
                    mBitmap.recycle();
                } catch (Exception e) {
                    LogHelper.info(TAG, " save bitmap error " + e.getMessage());

                    iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION,
                            GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                    e.printStackTrace();

                }
            }, "captureshort");
            });

        }
    }

    /**
     * 动画滚动页面
     *
     * @param scrollDistance
     */
    private void animalWebScroll(int scrollDistance) {
        LogHelper.info(TAG, " animalWebScroll scrollDistance " + scrollDistance + " current positionY " + xWalkCommonWebView.getPositionY());

        // Animates from 0 to scrollDistance; frames apply only the change since preScrollY, so the
        // total moved equals scrollDistance unless the bottom comes first.
        ValueAnimator animator = ValueAnimator.ofInt(0, scrollDistance);
        int duration = 1000;

        // Duration grows with distance in steps: 1200 px gives 500 ms, and 4000 px or more gives
        // 1200 ms.
        if (scrollDistance < 500) {
            duration = 200;
        } else if (scrollDistance < 1000) {
            duration = 350;
        } else if (scrollDistance < 1500) {
            duration = 500;
        } else if (scrollDistance < 2000) {
            duration = 650;
        } else if (scrollDistance < 3000) {
            duration = 800;
        } else if (scrollDistance < 4000) {
            duration = 1000;
        } else {
            duration = 1200;
        }
        LogHelper.info(NativeScreenShot.class, " duration time " + duration);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener((ValueAnimator animation) -> {
            int value = (int) animation.getAnimatedValue();
            // Cancels as soon as the page cannot scroll further down, dropping the remaining
            // distance.
            if (xWalkCommonWebView.canScrollVertically(1)) {
                LogHelper.info(TAG, " value scrolly " + value);
                // For example, preScrollY 300 and value 420 scroll by 120.
                xWalkCommonWebView.scrollBy(0, value - preScrollY);
                preScrollY = value;
            } else {
                animator.cancel();
            }
        });
        animator.start();
    }


    /**
     * Receives either the saved path and bitmap or an error code with its message.
     */
    public interface IScreenShot {

        void onResult(String path, Bitmap bitmap);

        void onError(String errorCode, String errorMsg);
    }

}
