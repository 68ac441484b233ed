/*
 * Builds a screenshot of a web view: either the visible area cropped by the option margins or,
 * when isLong is "1", a long image stitched from several captures. captureScreen waits 200 ms and
 * asks the view for a bitmap asynchronously. The callback either crops and saves it, or adds a
 * BitmapPitch and starts animalWebScroll, whose end calls captureScreen again. shotProgressStatus
 * drives the long loop from 1 (first piece) through 2 (middle pieces) to 3 (last piece); after
 * that all pieces are stitched, saved and reported, and the view is scrolled back. cancleCut sets
 * destorySut, which the callback and the animator check so they release the pieces and stop.
 */
package fox.core.view.screenshot;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import fox.core.cons.GlobalCode;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.util.BitmapUtil;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.view.YuWebView;
import fox.core.view.YuWebViewGetBitmapCallback;

import java.util.ArrayList;
import java.util.List;

public class ScreenShot {
    private final Class TAG = ScreenShot.class;

    private YuWebView xWalkCommonWebView;
    private ScreenShotOpt mScreenShotOpt;
    private IScreenShot iScreenShot;
    /**
     * Set by cancleCut and cleared by each captureScreen; checked at every capture callback and
     * animation frame.
     */
    private boolean destorySut;


    /**
     * Sum of completed scroll steps; frames add it to the animated value to get an absolute
     * offset.
     */
    private int scrolledValue = 0;//已经移动的距离
    private int shotProgressStatus = 1;// 1 初始化状态 2 移动状态 3 重置状态
    /**
     * Pieces are kept in capture order, which is the top-to-bottom order used when stitching.
     */
    private List<BitmapPitch> bitmapPitches = new ArrayList<>();
    /**
     * How far the final scroll step got before reaching the bottom; set in resetWebAttr and used
     * to trim the last piece.
     */
    private int lastScrollY = 0;//最后一次移动结束，webview显示的距离。



    /**
     * One step equals the view height minus the top and bottom margins in pixels, recomputed at
     * each long-mode callback.
     */
    private int scrollByValue = 1000;
    /**
     * Absolute offset reached by the animations; used for per-frame deltas and for scrolling back
     * when no start offset was recorded.
     */
    private int preScrollY = 0;

    public ScreenShot(ScreenShotOpt screenShotOpt, YuWebView xWalkCommonWebView, IScreenShot iScreenShot) {
        this.xWalkCommonWebView = xWalkCommonWebView;
        this.iScreenShot = iScreenShot;
        this.mScreenShotOpt = screenShotOpt;
    }

    /**
     * Appends without checks; stitching walks the list in the order pieces were added.
     */
    public void appendBitmapPitch(BitmapPitch bitmapPitch) {
        bitmapPitches.add(bitmapPitch);
    }

    int index = 0;

    /**
     * 异步 bitmap 拼接
     */
    private YuWebViewGetBitmapCallback xWalkGetBitmapCallback = new YuWebViewGetBitmapCallback() {
        @Override
        public void onFinishGetBitmap(Bitmap bitmap) {
            // A cancelled run releases every piece whose bitmap is still live and saves nothing.
            if (destorySut) {
                xWalkCommonWebView.setNotCutting(true);
                for (BitmapPitch bitmapPitch : bitmapPitches) {
                    if (bitmapPitch.ceilBitmap != null && !bitmapPitch.ceilBitmap.isRecycled()) {
                        bitmapPitch.release();
                    }
                }
                return;
            }

            if (mScreenShotOpt.isLong.equalsIgnoreCase("1")) {
                // For example, height 1920, top and bottom margins of 50 and density 3 give 1920 -
                // 150 - 150 = 1620 px per step.
                scrollByValue = (int) (xWalkCommonWebView.getHeight() - mScreenShotOpt.top * DisplayUtil.getDensity() - mScreenShotOpt.bottom * DisplayUtil.getDensity());

                BitmapPitch bitmapPitch = new BitmapPitch(bitmap, mScreenShotOpt, scrollByValue);
                appendBitmapPitch(bitmapPitch);
                // State 1 is seen only for the first capture, because animalWebScroll switches to
                // 2 immediately.
                if (shotProgressStatus == 1) {
                    animalWebScroll(scrollByValue);
                    bitmapPitch.setFirstPosition(true);
                    bitmapPitch.setLastPosition(false);
                } else if (shotProgressStatus == 3) {
                    xWalkCommonWebView.setNotCutting(true);
                    bitmapPitch.setFirstPosition(false);
                    bitmapPitch.setLastPosition(true);
                    // cutScrollHeight tells the last piece how much new content the shorter final
                    // step revealed.
                    bitmapPitch.cutScrollHeight = lastScrollY;
                    Bitmap resultBitmap = null;
                    // addBitmap starts from null and appends each trimmed piece, which is released
                    // right after it is added.
                    for (BitmapPitch bitmapPitch1 : bitmapPitches) {
                        resultBitmap = BitmapUtil.addBitmap(resultBitmap, bitmapPitch1.cutBitmap());
                        bitmapPitch1.release();
                    }
                    try {
                        BitmapUtil.saveBitmap(resultBitmap, mScreenShotOpt.getAsbPath());
                        LogHelper.info(TAG," ScreenShot 1");
                        iScreenShot.onResult(mScreenShotOpt.getAsbPath(), resultBitmap);
                        //滚动回复原始位置
                        LogHelper.info(TAG, " positionY " + xWalkCommonWebView.getPositionY());
                        // A positive offset recorded by startRecordPositionY is restored directly;
                        // otherwise the view scrolls back by everything the animations moved.
                        if (xWalkCommonWebView.getPositionY() > 0) {
                            xWalkCommonWebView.scrollTo(0, xWalkCommonWebView.getPositionY());
                        } else {
                            xWalkCommonWebView.scrollBy(0, -preScrollY);
                        }
                        bitmapPitches.clear();
                    } catch (Exception e) {
                        LogHelper.info(TAG, " save bitmap error " + e.getMessage());
                        iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION,
                                GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                        e.printStackTrace();
                    }
                } else {
                    animalWebScroll(scrollByValue);
                    bitmapPitch.setFirstPosition(false);
                    bitmapPitch.setLastPosition(false);
                }
            } else {
                xWalkCommonWebView.setNotCutting(true);
                //按边距裁剪并返回
                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, (int) (mScreenShotOpt.left * DisplayUtil.getDensity())
                        , (int) (mScreenShotOpt.top * DisplayUtil.getDensity())
                        , (int) (bitmap.getWidth() - mScreenShotOpt.left * DisplayUtil.getDensity() - mScreenShotOpt.right * DisplayUtil.getDensity())
                        , (int) (bitmap.getHeight() - mScreenShotOpt.top * DisplayUtil.getDensity() - mScreenShotOpt.bottom * DisplayUtil.getDensity()));
                try {
                    BitmapUtil.saveBitmap(bitmap1, mScreenShotOpt.getAsbPath());
                    iScreenShot.onResult(mScreenShotOpt.getAsbPath(), bitmap1);
                    // The source is recycled only after success; bitmap1 belongs to the caller.
                    bitmap.recycle();
                } catch (Exception e) {

                    LogHelper.info(TAG, " save bitmap error " + e.getMessage());


                    iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION,
                            GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                    e.printStackTrace();

                }
            }
        }
    };


    /**
     * 截屏入口
     */
    public void captureScreen() {
        destorySut = false;
        // Only the first long step jumps to the top, and only when the page is not already there,
        // recording the start offset so it can be restored.
        if (shotProgressStatus == 1 && mScreenShotOpt.isLong.equalsIgnoreCase("1") && xWalkCommonWebView.canScrollVertically(-1)) {
            //长截屏时，初始化截屏
            xWalkCommonWebView.startRecordPositionY();
            xWalkCommonWebView.scrollTo(0, 0);
        }
        // Every capture, including the one after each scroll step, waits 200 ms on the view's
        // handler before captureBitmapAsync.
        xWalkCommonWebView.postDelayed(() -> {
            xWalkCommonWebView.setNotCutting(false);
            xWalkCommonWebView.captureBitmapAsync(xWalkGetBitmapCallback);
        }, 200);
    }


    private void animalWebScroll(int scrollDistance) {

        // State 2 marks the next capture as a middle piece unless onAnimationEnd moves the state
        // to 3 first.
        shotProgressStatus = 2;

        ValueAnimator animator = ValueAnimator.ofInt(0, scrollDistance);
        // Each step lasts 2000 ms regardless of its distance.
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel(), so both reaching the bottom and a
                // cancellation arrive here.
                if (destorySut) {
                    for (BitmapPitch bitmapPitch : bitmapPitches) {
                        bitmapPitch.release();
                    }
                    bitmapPitches.clear();
                    return;
                }
                // With room left below, the full step is counted; otherwise resetWebAttr moves to
                // state 3. Either way captureScreen takes the next piece.
                if (xWalkCommonWebView.canScrollVertically(1)) {
                    scrolledValue += scrollDistance;
                } else {
                    //全部截屏结束, 拼接图片
                    resetWebAttr();
                }
                captureScreen();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener((ValueAnimator animation) -> {
            if (destorySut) {
                animator.cancel();
                return;
            }
            int value = (int) animation.getAnimatedValue();

            if (xWalkCommonWebView.canScrollVertically(1)) {
                // In the second step, with scrolledValue 1620, value runs from 1620 to 3240, and
                // preScrollY 1620 makes the first frame scroll only by what the animation has
                // advanced.
                value += scrolledValue;
                LogHelper.info(TAG, " scrolly " + (value - preScrollY));
                xWalkCommonWebView.scrollBy(0, value - preScrollY);
                preScrollY = value;
            } else {
                animator.cancel();
            }


        });
        animator.start();
    }


    private void resetWebAttr() {
        // For example, preScrollY 3700 and scrolledValue 3240 give lastScrollY 460, the distance
        // the last step moved.
        lastScrollY = preScrollY - scrolledValue;
        shotProgressStatus = 3;
        scrolledValue = 0;
    }


    public void cancleCut() {
        xWalkCommonWebView.setNotCutting(true);
        // Takes effect at the next capture callback or animation frame, and those release the
        // collected pieces.
        destorySut = true;
    }


    public interface IScreenShot {

        void onResult(String path, Bitmap bitmap);

        void onError(String errorCode, String errorMsg);
    }

}
