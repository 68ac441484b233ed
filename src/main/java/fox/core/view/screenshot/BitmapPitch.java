package fox.core.view.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.util.DisplayUtil;

/**
 * One page of a long screenshot: the captured page and the part of it that goes into the result,
 * inside the margins of the options. The last page keeps only the rows its final scroll revealed.
 */
public class BitmapPitch {

    public Bitmap ceilBitmap;
    public int cutScrollHeight;
    private final ScreenShotOpt opt;
    private final int scrollByValue;
    private boolean lastPosition;

    public BitmapPitch(Bitmap pageBitmap, ScreenShotOpt opt, int scrollByValue) {
        this.ceilBitmap = pageBitmap;
        this.opt = opt;
        this.scrollByValue = scrollByValue;
    }

    public void setFirstPosition(boolean firstPosition) {
        // the first page is cut like a middle one: from the top margin down one scroll step
    }

    public void setLastPosition(boolean lastPosition) {
        this.lastPosition = lastPosition;
    }

    public Bitmap cutBitmap() {
        float density = DisplayUtil.getDensity();
        int left = (int) (opt.left * density);
        int top = (int) (opt.top * density);
        int width = (int) (ceilBitmap.getWidth() - (opt.left + opt.right) * density);
        int height = Math.min(scrollByValue, ceilBitmap.getHeight() - top);
        if (lastPosition) {
            int rows = Math.max(1, Math.min(cutScrollHeight, height));
            top = top + height - rows;
            height = rows;
        }
        // a copy, so that releasing the page never recycles what the stitching holds
        Bitmap cut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawBitmap(ceilBitmap, new Rect(left, top, left + width, top + height), new Rect(0, 0, width, height), null);
        return cut;
    }

    /**
     * Frees the captured page; the cut copy belongs to whoever took it.
     */
    public void release() {
        if (ceilBitmap != null && !ceilBitmap.isRecycled()) {
            ceilBitmap.recycle();
        }
    }
}
