/*
 * Loads, re-encodes, resizes, watermarks, rotates and stacks Android bitmaps, mostly working in
 * place on image files named by path. The file methods decode with BitmapFactory, change the
 * bitmap, then write back to the same path through saveBitmap or an inline buffered stream,
 * overwriting the source. The output encoder is usually picked from the path's extension by
 * getCompressFormat. loadBitmapByGlide is the one asynchronous path: it starts a Glide request on
 * the UI thread of Platform's top activity and hands the scaled result or a failure message to an
 * IBitmap callback. Several methods recycle bitmaps they receive or decode, so callers must not
 * reuse those objects afterwards.
 */
package fox.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import fox.core.IBitmap;
import fox.core.Platform;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class BitmapUtil
{
    private static final Class TAG = BitmapUtil.class;
    
    /**
     * Matches the extension ignoring case: "jpeg" and "jpg" give JPEG, "webp" gives WEBP, and
     * anything else gives PNG. A null argument also gives PNG, because
     * "jpeg".equalsIgnoreCase(null) is false.
     */
    public static CompressFormat getCompressFormat(String format)
    {
        if ("jpeg".equalsIgnoreCase(format))
        {
            return CompressFormat.JPEG;
        }
        else if ("jpg".equalsIgnoreCase(format))
        {
            return CompressFormat.JPEG;
        }
        else if ("webp".equalsIgnoreCase(format))
        {
            return CompressFormat.WEBP;
        }
        else
        {
            return CompressFormat.PNG;
        }
    }
    
    /**
     * 加载图片
     */
    public static Bitmap loadBitmap(String imgPath)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, opts);
    }
    
    /**
     * 保存图片文件
     */
    public static File saveBitmap(Bitmap bitmap, String imgPath) throws Exception
    {
        LogHelper.info(TAG, " saveBitmap into path " + imgPath + " image == null " + (bitmap == null));
        if (bitmap == null)
        {
            return null;
        }
        //获取保存图片格式
        int extPos = imgPath.lastIndexOf(".");
        String format = "png";
        if (extPos != -1)
        {
            format = imgPath.substring(extPos + 1);
        }
        CompressFormat Format = getCompressFormat(format);
        
        //检查文件夹是否存在
        checkPathDirExsit(imgPath);
        
        OutputStream out = null;
        File f = new File(imgPath);
        try
        {
            out = new FileOutputStream(f);
            out = new BufferedOutputStream(out);
            bitmap.compress(Format, 100, out);
            out.flush();
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
        }
        return f;
    }
    
    /**
     * 压缩图片文件
     */
    
    public static void compressImage(String imgPath, double scaleRatio,
                                     double quality) throws Exception
    {
        // BigDecimal compareTo gives an exact comparison that ignores scale, so 1.0 and 1 are
        // treated as equal.
        BigDecimal bdr = BigDecimal.valueOf(scaleRatio);
        BigDecimal bdq = BigDecimal.valueOf(quality);
        BigDecimal bdd = BigDecimal.valueOf(1);
        if (bdr.compareTo(bdd) == 0 && bdq.compareTo(BigDecimal.valueOf(100)) == 0)
        {
            return;
        }
        
        int extPos = imgPath.lastIndexOf(".");
        String format = "jpg";
        if (extPos != -1)
        {
            format = imgPath.substring(extPos + 1);
        }
        CompressFormat Format = getCompressFormat(format);
        
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(imgPath, opts);
        int srcHeight = opts.outHeight;
        int srcWidth = opts.outWidth;
        opts.outHeight = (int) (srcHeight * scaleRatio);
        opts.outWidth = (int) (srcWidth * scaleRatio);
        // Rounds 1/scaleRatio to the nearest integer: 0.5 gives 2.5 and then 2, 0.3 gives 3.83 and
        // then 3, and a ratio of 2 gives 1, so there is no upscaling. BitmapFactory rounds a
        // sample size down to a power of two, so 3 acts as 2.
        opts.inSampleSize = (int) ((1 / scaleRatio) + 0.5);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
        if (bitmap == null)
        {
            throw new IOException("cannot decode image " + imgPath);
        }
        
        File f = new File(imgPath);
        OutputStream out = null;
        try
        {
            // Opening the output truncates the source file, which is why the decode has to finish
            // before this point.
            out = new FileOutputStream(imgPath);
            out = new BufferedOutputStream(out);
            bitmap.compress(Format, (int) quality, out);
            out.flush();
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * Re-encodes the file so it is at most maxSizeInKB. The first attempt uses Format at quality
     * 100. Size is counted in whole KB by integer division, so 1,500 bytes counts as 1 KB. For
     * example, a 300 KB first result with a 100 KB limit is retried at 90, 80 and so on until it
     * fits.
     */
    public static void compressImage(String imgPath, CompressFormat Format, int maxSizeInKB) throws Exception
    {
        int quality = 100;
        Bitmap bitmap = loadBitmap(imgPath);
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Format, quality, baos);
            int size = baos.toByteArray().length / 1024;
            while (size > maxSizeInKB && quality > 0)
            {
                // Clearing the buffer keeps only the newest attempt, so the bytes written below
                // are those of the last quality tried.
                baos.reset();
                quality -= 10;
                // After the first pass every retry is JPEG whatever Format was, and quality drops
                // by 10 each time. If the size still exceeds the limit at 0, the loop stops and
                // the quality 0 result is written.
                bitmap.compress(CompressFormat.JPEG, quality, baos);
                size = baos.toByteArray().length / 1024;
            }
            // The file is opened only after every attempt is done, so an exception during encoding
            // leaves the original bytes in place.
            File f = new File(imgPath);
            OutputStream out = null;
            try
            {
                out = new FileOutputStream(f);
                out = new BufferedOutputStream(out);
                out.write(baos.toByteArray());
                out.flush();
            }
            finally
            {
                if (out != null)
                {
                    out.close();
                }
            }
        }
        finally
        {
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * Re-encodes the file in place with the given format and quality. When both limits are
     * positive, it decodes with inSampleSize 2, halving each side (4000x3000 becomes 2000x1500).
     * Otherwise the options stay null and the image is decoded at full size. If decoding returns
     * null, the file is left alone.
     */
    public static void compressImage(String imgPath, CompressFormat Format, int maxWidth, int maxHeight, int quality) throws Exception
    {
        BitmapFactory.Options opts = null;
        if (maxWidth > 0 && maxHeight > 0)
        {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, opts);
            Math.min(maxWidth, maxHeight);
            opts.inSampleSize = 2;
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;
        }
        Bitmap bitmap = null;
        try
        {
            System.currentTimeMillis();
            bitmap = BitmapFactory.decodeFile(imgPath, opts);
            if (bitmap != null)
            {
                // The output is opened only after a successful decode and overwrites the source.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(imgPath));
                try
                {
                    bitmap.compress(Format, quality, out);
                    out.flush();
                }
                finally
                {
                    out.close();
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            LogHelper.err(BitmapUtil.class, e.getMessage());
        }
        finally
        {
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * @param filePath 文件绝对路径
     * @param strWater 水印字符串
     * @param xPos     字符串左起始位置 默认x = 10
     * @param yPos     字符串上起始位置 默认y = -1 从底部向上排列
     * @param textSize 水印文字大小 默认textSize = -1 根据图片短边缩放
     * @return 保存图片是否操作成功
     * @throws Exception 操作异常
     */
    public static boolean addWatermark(String filePath, String[] strWater,
                                       float xPos, float yPos,
                                       float textSize) throws Exception
    {
        Bitmap bmpOrigin = loadBitmap(filePath);
        //复制为可变位图以便绘制
        Bitmap bmpWatermark = bmpOrigin.copy(Bitmap.Config.ARGB_8888, true);
        // The decoded original is released right after copying, so at most two full-size bitmaps
        // are alive at once.
        bmpOrigin.recycle();
        bmpWatermark = addWatermark(bmpWatermark, strWater, xPos, yPos,
                textSize);
        saveBitmap(bmpWatermark, filePath);
        bmpWatermark.recycle();
        return true;
    }
    
    /**
     * @param bmpSrc   图片的bitmap类型
     * @param strWater 水印字符串
     * @param xPos     字符串左起始位置 默认x = 10
     * @param yPos     字符串上起始位置 默认y = -1 从底部向上排列
     * @param textSize 水印文字大小 默认textSize = -1 根据图片短边缩放
     * @return 添加水印后图片的bitmap
     */
    public static Bitmap addWatermark(Bitmap bmpSrc, String[] strWater,
                                      float xPos, float yPos, float textSize)
    {
        int w = bmpSrc.getWidth();
        int h = bmpSrc.getHeight();
        //----------------画布绘制图形----------------------
        Canvas canvas = new Canvas(bmpSrc);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        //create a default ratio on 800 px and size is 10 px
        int minlength = w > h ? h : w;
        // The scale steps in whole numbers from the short side. A short side of 1080 gives
        // ceil(1.35) = 2 and a default text size of 20. Any short side up to 800 gives 1 and a
        // size of 10.
        double ratio = Math.ceil((minlength * 1.0) / 800);
        paint.setTextSize(BigDecimal.valueOf(textSize).compareTo(BigDecimal.valueOf(-1)) == 0 ? (int) (ratio * 10)
                : textSize);
        Paint.FontMetrics fmTemp = paint.getFontMetrics();
        //----------------文字样式设置----------------------
        paint.setARGB(200, 255, 0, 0);
        //----------------文字位置设置----------------------
        float textHeight = (float) Math.ceil(fmTemp.bottom - fmTemp.top);
        if (BigDecimal.valueOf(yPos).compareTo(BigDecimal.valueOf(-1)) == 0)
        {
            // By default the last line's baseline sits 5 px above the bottom edge. For example,
            // with 3 lines, a textHeight of 24 and h of 1000, the baselines fall at 947, 971 and
            // 995.
            yPos = h - (strWater.length - 1) * textHeight - 5;
        }
        else
        {
            // A caller's yPos is treated as the top of the first line, and adding -ascent (ascent
            // is negative) moves it down to the baseline that drawText expects.
            yPos += -fmTemp.ascent;
        }
        //绘制文字
        if (BigDecimal.valueOf(xPos).compareTo(BigDecimal.valueOf(-1)) == 0)
        {
            xPos = 10;
        }
        // Each string is drawn one textHeight below the previous one, with no wrapping, so text
        // past the right edge is clipped by the canvas bounds.
        for (int i = 0; i < strWater.length; i++)
        {
            canvas.drawText(strWater[i], xPos, yPos, paint);
            yPos += textHeight;
        }
        //----------------画布存储----------------------
        canvas.save();
        canvas.restore();
        return bmpSrc;
    }
    
    /**
     * 水印字符串平均宽度
     */
    public float getFontAvgWidth(Paint paint)
    {
        //测量四个字符的宽度取平均值
        return paint.measureText("我是王五") / 4;
    }
    
    //图片优化
    public static void optimizePicture(String path, boolean needRotate)
    {
        if (needRotate)
        {
            Bitmap bitmap = loadBitmap(path);
            //根据EXIF方向信息进行旋转
            ExifInterface e = null;
            // If the EXIF data cannot be read, e stays null, degree stays 0 and the image is saved
            // unrotated.
            try
            {
                e = new ExifInterface(path);
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
            int degree = 0;
            if (e != null)
            {
                final int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
            if (degree != 0)
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // For 90 and 270 the sides swap, e.g. 4000x3000 becomes 3000x4000; filtering is on
                // to smooth the resampled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix, true);
            }
            try
            {
                BitmapUtil.saveBitmap(bitmap, path);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Scales each axis on its own to exactly newWidth by newHeight, so the aspect ratio can
     * change. For example, 200x100 to 100x100 uses factors 0.5 and 1.0. A null origin returns
     * null, and filtering is off.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth,
                                     int newHeight)
    {
        if (origin == null)
        {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
    }
    
    /**
     * Returns at once and delivers the result later through iBitmap. Glide requires into() to be
     * called on the main thread, so the request is posted through the top activity's
     * runOnUiThread. On success the bitmap is scaled to exactly width by height before the
     * callback; on failure a fixed message is passed.
     */
    public static void loadBitmapByGlide(final Context context,
                                         final String imagePath,
                                         final int width,
                                         final int height,
                                         final IBitmap iBitmap)
    {
        LogHelper.info(TAG, "loadbitmap by glide imagePath " + imagePath);
        final CustomTarget target = new CustomTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
            {
                LogHelper.info(TAG, "loadbitmap by glide imagePath ready ");
                Bitmap newBitmap = BitmapUtil.scaleBitmap(resource, width, height);
                iBitmap.bitMapCallBack(newBitmap);
            }
            
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder)
            {
                
            }
            
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable)
            {
                super.onLoadFailed(errorDrawable);
                LogHelper.info(TAG, "loadbitmap by glide faild ");
                iBitmap.bitMapFaildCallBack("loadbitmap by glide faild");
            }
        };
        Platform.getInstance().getTopRecordActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Glide.with(context).asBitmap().load(imagePath).into(target);
                LogHelper.info(TAG, "loadbitmap by glide with path " + imagePath);
            }
        });
    }
    
    /**
     * Stacks second below first on a new RGB_565 bitmap as wide as the wider input and as tall as
     * both together. For example, 100x50 and 80x30 give 100x80 with second at y=50, and the
     * uncovered strip beside the narrower image stays black. If either input is null, the other is
     * returned as is.
     */
    public static Bitmap addBitmap(Bitmap first, Bitmap second)
    {
        if (first == null)
        {
            return second;
        }
        if (second == null)
        {
           return first;
        }
        Bitmap result = Bitmap.createBitmap(Math.max(first.getWidth(), second.getWidth()), first.getHeight() + second.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0.0f, 0.0f, null);
        canvas.drawBitmap(second, 0.0f, first.getHeight(), null);
        return result;
    }
    
    /**
     * Takes the text before the last '/' as the directory, e.g. "/sdcard/a/b.png" gives
     * "/sdcard/a". The result of mkdirs is not checked, so a failure shows up later when the
     * output stream opens.
     */
    private static void checkPathDirExsit(String path)
    {
        String dirPath = path.substring(0, path.lastIndexOf("/"));
        LogHelper.info(TAG, " checkPathDirExsit dir " + dirPath);
        File dirs = new File(dirPath);
        if (!dirs.exists())
        {
            dirs.mkdirs();
        }
    }
    
    /**
     * 根据bitmap路径返回base64编码
     *
     * @param imgPath bitmap路径
     * @return base64编码
     */
    public static String imageToBase64(String imgPath)
    {
        LogHelper.info(TAG, " image to base64 path " + imgPath);
        if (TextUtils.isEmpty(imgPath))
        {
            return "";
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try
        {
            is = new FileInputStream(imgPath);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //不换行进行编码
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != is)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * 根据图片的图片,旋转角度生成新的图片
     *
     * @param bitmap  图片的bitmap
     * @param degrees 旋转角度
     * @return 新的bitmap，如果degrees%360 == 0 则返回同一个bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees)
    {
        if (bitmap == null)
        {
            return null;
        }
        
        if (degrees % 360 == 0)
        {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // Recycling when createBitmap returns the source itself would destroy the result, so this
        // check returns before recycle.
        if (newBitmap.equals(bitmap))
        {
            return newBitmap;
        }
        bitmap.recycle();
        return newBitmap;
    }
    
    //图片优化
    public static void optimizePicture(String path, int degree)
    {
        Bitmap bitmap = loadBitmap(path);
        //图片旋转问题,根据带入参数进行旋转
        ExifInterface e = null;
        try
        {
            e = new ExifInterface(path);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        if (e != null)
        {
            e.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        }
        if (degree != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix, true);
        }
        try
        {
            BitmapUtil.saveBitmap(bitmap, path);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }
}
