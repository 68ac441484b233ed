/*
 * Compresses images and zips or unzips files and folders, driven by JSON parameter strings, and
 * reports every outcome through an ICallback as a code, a message and a payload. getBitmap runs on
 * the caller's thread: ParseParameters and Clip resolve the request against the source image, and
 * the image is decoded, scaled, rotated, clipped and written as JPEG by compress(dst, ...). It may
 * then be shrunk further toward an output size limit using getQuality, and its extension is
 * changed by renameFile. The archive methods check their paths on the caller's thread and then do
 * the work on a YuExecutors thread, posting the callback back through Platform.runOnUiThread. Each
 * job synchronizes on the interned output path, so jobs that write the same path run one at a
 * time.
 */
package fox.core.proxy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.GZIPUtil;
import fox.core.util.LogHelper;
import fox.core.util.json.JsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipUtil {

	/** 压缩图片
	 *
	 * @param params
	 * {
	 *   src:""
	 *   dst:""
	 *   overwrite:false
	 *   quality:0
	 *   width：“”
	 *   height："“
	 *   rotate:""
	 *   clip:{
	 *     top:""
	 *     left:""
	 *     width:""
	 *     height:""
	 *
	 *   }
	 * }
	 */
	public static void getBitmap(String params ,ICallback callback) {
		// Holds null until parsing succeeds; every early return below reports an error code and an
		// empty payload.
		JSONObject jsonParams = null;
		Bitmap originalBitmap = null;
		ParseParameters parseParameters = new ParseParameters();
		try {
			jsonParams = JsonHelper.parser(params);

		} catch (JSONException e) {
			e.printStackTrace();
			callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS),"");
			return;
		}
		// Both raw paths must pass the FileAccessor check before anything is resolved or decoded.
		if(!FileAccessor.getInstance().checkFilePath(jsonParams.optString("src")) || !FileAccessor.getInstance().checkFilePath(jsonParams.optString("dst"))){
			callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS),"");
			return;
		}
		// parse fails on a clip that starts outside the image or on an outSize that is not a
		// number.
		if (!parseParameters.parse(jsonParams)) {
			callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS),"");
			return ;
		}
		// outSize keeps Long.MAX_VALUE when absent, so this only rejects an explicit zero or
		// negative limit.
		if (TextUtils.isEmpty(parseParameters.src) || TextUtils.isEmpty(parseParameters.dst) || parseParameters.outSize <= 0) {
			callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS),"");
			return;
		}

		// ParseParameters has already read this file's bounds and length, so a missing file is
		// also what yields length 0 below.
		File srcFile = new File(parseParameters.src);
		if(!srcFile.exists()){
			callback.run(GlobalCode.Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST ,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST),"");
			return;
		}

		// The interned string is the monitor, so two calls whose dst strings are equal share one
		// lock even though they are different objects.
		String dstString = parseParameters.dst.intern();
		final int i = parseParameters.dst.intern().hashCode();
		LogHelper.info(ZipUtil.class," before  zip image " + dstString + " hascode " +  i );

		// Serializes all work on one destination, and the zip worker below also locks on the
		// interned archive path, so an equal path blocks across both.
		synchronized (parseParameters.dst.intern()){
			dstString = parseParameters.dst.intern();
			final int j = parseParameters.dst.intern().hashCode();
			LogHelper.info(ZipUtil.class, " after lock zip image " +  dstString + " hascode " +  j );

			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();

				opts.inJustDecodeBounds = false;
				// A quality of -1 means the key was absent and becomes 50; any other value outside
				// 0 to 100 is rejected.
				if (parseParameters.quality == -1) {
					parseParameters.quality = 50;
				} else if (parseParameters.quality < 0 || parseParameters.quality > 100) {
					callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS,
							GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS),"");
					return;
				}

				// File.length() returns 0 for an empty or missing file, so no decode is attempted
				// then.
				if(parseParameters.length == 0){
					callback.run(GlobalCode.Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL,
							GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL),"");
					return;
				}

				// Sources over 1,500,000 bytes are decoded at half width and half height, which
				// needs about a quarter of the memory.
				if (parseParameters.length > 1500000) {
					opts.inSampleSize = 2;
				} else {
					opts.inSampleSize = 1;
				}

				LogHelper.info(ZipUtil.class, "文件获取完毕 初始化bitmap 获取文件大小" + parseParameters.length);

				// One retry with a doubled sample size follows an OutOfMemoryError; a second one
				// is an Error, not an Exception, so the handler below does not catch it.
				try {
					originalBitmap = BitmapFactory.decodeFile(parseParameters.src, opts);
				} catch (OutOfMemoryError e) {
					LogHelper.info(ZipUtil.class, "获取bitmap 内存溢出第一次  bitmap路径" + parseParameters.src);
					opts.inSampleSize *= 2;
					LogHelper.info(ZipUtil.class, "获取bitmap 内存溢出第一次 第二次获取bitmmap  bitmap路径" + parseParameters.src);
					originalBitmap = BitmapFactory.decodeFile(parseParameters.src, opts);
				}
				Bitmap scaledBitmap = originalBitmap;
				// 缩放
				Matrix m = null;
				// With isAuto the matrix maps the decoded bitmap to the requested size, so the
				// sample size is cancelled out; a 4000 px wide source sampled to 2000 px with
				// width 1000 scales by 0.5 to 1000 px.
				if (parseParameters.isAuto) {
					m = new Matrix();
					m.setScale(parseParameters.width / originalBitmap.getWidth(), parseParameters.height
							/ originalBitmap.getHeight());
					scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
							originalBitmap.getHeight(), m, false);
					// The scale is applied; only a rotation below sets the matrix again.
					m = null;
				}
				LogHelper.info(ZipUtil.class, "缩放完毕" + parseParameters.src);
				// 旋转
				if (parseParameters.rotate > 0) {
					// Only a positive rotate builds a matrix; the default of -1 leaves the image
					// unrotated.
					m = new Matrix();
					m.postRotate(parseParameters.rotate);
				}
				LogHelper.info(ZipUtil.class, "旋转完毕" + parseParameters.src);

				Bitmap clipBitmap = scaledBitmap;
				// The clip is cut from the scaled bitmap, and the same call applies the rotation
				// matrix, which may be null, to the clipped region.
				if (parseParameters.clip != null) {
					// Without scaling, clip values are divided by the decode sample size, so with
					// inSampleSize 2 a top of 200 becomes 100 on the decoded bitmap.
					float sample = parseParameters.isAuto ? 1 : opts.inSampleSize;
					int ctop = (int) (parseParameters.clip.top / sample);
					int cleft = (int) (parseParameters.clip.left / sample);
					int cwidth = (int) (parseParameters.clip.clipWidth / sample);
					int cheight = (int) (parseParameters.clip.clipHeight / sample);
					clipBitmap = Bitmap.createBitmap(scaledBitmap, cleft, ctop, cwidth, cheight, m, false);
					// createBitmap can return its source unchanged, so the source is recycled only
					// when a new bitmap was made.
					if (clipBitmap != scaledBitmap) {
						scaledBitmap.recycle();
					}
				} else if (m != null) {
					// With no clip but a rotation, the whole bitmap is redrawn through the matrix.
					clipBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
							scaledBitmap.getHeight(), m, false);
					if (clipBitmap != scaledBitmap) {
						scaledBitmap.recycle();
					}
				}
				LogHelper.info(ZipUtil.class, "裁剪完毕" + parseParameters.src);

				Bitmap finalBitmap = clipBitmap;
				int success = 0;
				// Read before compress, because compress recycles the bitmap it writes.
				int width = finalBitmap.getWidth();
				int height = finalBitmap.getHeight();

				// Returns the written file's length, or -1 when dst exists and overwrite is false
				// or the stream fails.
				long res = compress(parseParameters.dst, clipBitmap, parseParameters.overwrite, parseParameters.quality);
				if (res > 0) {
					// Copies the source's EXIF attributes onto the new JPEG; any failure there is
					// swallowed and does not affect success.
					rotate(parseParameters.src, parseParameters.dst);
					LogHelper.info(ZipUtil.class, "开始保存图片" + parseParameters.src);
					success = 1;
				} else {
					if (!clipBitmap.isRecycled()) {
						clipBitmap.recycle();
					}
					callback.run(GlobalCode.Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL,
							GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL),"");
					LogHelper.info(ZipUtil.class, "输出图片失败");

				}
				// Skipped when the same object was already recycled, either by the clip step or by
				// compress.
				if (!originalBitmap.isRecycled()) {
					originalBitmap.recycle();
				}

				// The size limit is enforced only after a successful write and only when outSize
				// was given.
				if (success > 0 && parseParameters.outSize != Long.MAX_VALUE && parseParameters.outSize > 0) {
					int q = 0;
					// First tries a lower JPEG quality found by binary search, re-encoding from
					// the JPEG just written; any exception here is ignored.
					if (new File(parseParameters.dst).length() > parseParameters.outSize) {
						q = getQuality(0, 100, parseParameters.outSize, parseParameters.dst);
						try {
							Bitmap bitmap =BitmapFactory.decodeFile(parseParameters.dst);
							compress(parseParameters.dst,bitmap,true,q);
						}catch (Exception e){
						}
					}
					File file = new File(parseParameters.dst);
					// If quality alone did not reach the limit, each pass decodes the current dst
					// at a larger inSampleSize (2, 4, 8, 16, 32) and rewrites it at quality 100,
					// at most five passes, stopping once the size fits.
					if (file.length() > parseParameters.outSize) {
						BitmapFactory.Options options = null;
						long size = file.length();
						for (int scale = 1; size > parseParameters.outSize && scale < 32; scale *= 2) {
							options = new BitmapFactory.Options();
							options.inSampleSize = scale * 2;
							Bitmap targetBitmapNull =BitmapFactory.decodeFile(parseParameters.dst, options);
							size = compress(parseParameters.dst, targetBitmapNull, true, 100);
						}

					}
				}

				if (success>0) {
					JSONObject returnJson = new JSONObject();
					// The reported path may end in .jpg after renaming, while width and height are
					// those measured before any size reduction.
					String targetFilePath = renameFile(parseParameters.dst);
					returnJson.put("target", FileAccessor.getInstance().convert2RelPath(targetFilePath));

					returnJson.put("width", width);
					returnJson.put("height", height);
					File file = new File(targetFilePath);
					returnJson.put("size", file.length());
					callback.run("0", "", returnJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the block, including a null bitmap from a failed decode, is
				// reported as a parameter error.
				callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS,
						GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_ERROR_PARAMS),"");

			}
		}

	}

	/** 判断文件后缀是否为支持的图片格式
	 * @param filePath
	 * @return
	 */
	static boolean formatFile(String filePath) {
		// The check is case-sensitive, so JPG or PNG is not matched; a path with no dot yields the
		// whole path as the extension.
		File file = new File(filePath);
		filePath = file.getAbsolutePath();
		String fileEndString = filePath.substring(filePath.lastIndexOf(".") + 1);
		if (fileEndString.equals("jpeg") || fileEndString.equals("png") || fileEndString.equals("webp")
				|| fileEndString.equals("jpg")) {
			return true;
		}
		return false;
	}

	/** 重新命名图片
	 * @param filePath
	 */
	public static String renameFile(String filePath) {
		// A supported image path such as out.png is renamed to out.jpg; on an unsupported
		// extension or a failed rename the original absolute path is returned.
		File file = new File(filePath);
		String newPathString = null;
		filePath = file.getAbsolutePath();
		String oldFileEndString = filePath.substring(filePath.lastIndexOf(".") + 1);
		if (formatFile(filePath)) {
			newPathString = filePath.substring(0, filePath.lastIndexOf(".") + 1) + "jpg";
			if (file.renameTo(new File(newPathString))) {
				return newPathString;
			}
		}
		return file.getAbsolutePath();
	}

	/** 规定图片质量
	 * @param start
	 * @param end
	 * @param targetSize
	 * @param originPath
	 * @return
	 */
	private static int getQuality(int start, int end, long targetSize, String originPath) {
		// Returns 100 for an invalid range, for a file already under the target, or when the file
		// cannot be decoded.
		if (start < 0 || end > 100 || start > end) {
			return 100;
		}
		// The first ratio uses the file on disk; later ones use the in-memory JPEG size of each
		// trial quality.
		long originSize = new File(originPath).length();
		if (originSize < targetSize) {
			return 100;
		}
		Bitmap image = null;
		try {
			image = BitmapFactory.decodeFile(originPath);
		} catch (OutOfMemoryError e) {
		}
		if (image == null) {
			return 100;
		}
		int quality = 100;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Binary search over quality: an encode under the target moves start above the trial and
		// one over it moves end below it.
		while (start < end) {
			double percent = (originSize * 1.0) / targetSize;
			// A target of 100000 bytes stops the search once an encode lands between 80000 and
			// 100000 bytes.
			if (percent < 0.8 || percent > 1.0) { // 仅在 80% <= percent <= 100% 时停止
				// Addition binds tighter than >>>, so start 0 and end 100 give quality 50 on the
				// first pass.
				quality = start + end >>> 1; // same as [start + (end - start) / 2]

				// make system compress
				stream.reset();
				image.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				originSize = stream.toByteArray().length;
				// When the search runs out before landing in the band, the last trial quality is
				// returned even if its size was over the target.
				if (originSize < targetSize) {
					start = quality + 1;
				} else if (originSize > targetSize) {
					end = quality - 1;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return quality;
	}

	/**
	 * Writes the bitmap as JPEG to dst and recycles it after a successful write, so callers must
	 * not use it again; returns the file length, or -1 when the file is kept or cannot be opened
	 * or written.
	 */
	public static long compress(String dst, Bitmap blt, boolean overwrite, int quality) {
		File toFile = new File(dst);
		// An existing empty file is always replaced; a non-empty one only when overwrite is true.
		if (toFile.exists()) {
			if (toFile.length() < 1) {
				toFile.delete();
			} else if (overwrite) { // 存在同名文件且覆盖
				toFile.delete();
			} else {
				return -1;
			}
		} else if ((createFile(dst))) {
			// createFile only prepares parent directories; the stream below creates the file
			// itself.
			toFile = new File(dst);
		}

		try {
			FileOutputStream out = new FileOutputStream(toFile);
			try {
				blt.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
			} finally {
				out.close();
			}
			// Recycling happens only after the stream closed without an IOException.
			if (!blt.isRecycled()) {
				blt.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return toFile.length();
	}

	/**
	 * Returns false for an empty name or a path with no directory part, such as "a.jpg" or
	 * "/a.jpg".
	 */
	public static boolean createFile(String destFileName) {
		if (TextUtils.isEmpty(destFileName)) {
			return false;
		}
		int index = destFileName.lastIndexOf("/");
		if (index == -1 || index == 0) {
			return false;
		}
		try {
			String dirString = destFileName.substring(0, index);
			File dir = new File(dirString);
			if (!dir.exists()) {
				// Creates every missing parent directory.
				dir.mkdirs();
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Copies each attribute whose ExifInterface constant name starts with TAG from src to dst and
	 * saves dst; every Throwable is ignored, so the copy is best effort.
	 */
	private static void rotate(String src, String dst) {
		try {
			ExifInterface sourceExif = new ExifInterface(src);
			ExifInterface targetExif = new ExifInterface(dst);
			Class<?> cls = ExifInterface.class;
			Field[] fields = cls.getFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				// Only the TAG constants hold attribute names; other public fields are skipped.
				if (TextUtils.isEmpty(fieldName) || !fieldName.startsWith("TAG")) {
					continue;
				}
				// The fields are static, so the object argument is ignored and the value is the
				// attribute name string.
				Object value = field.get(cls);
				if (null == value)
					continue;
				fieldName = value.toString();
				String attribute = sourceExif.getAttribute(fieldName);
				if (null != attribute)
					targetExif.setAttribute(fieldName, attribute);
			}
			targetExif.saveAttributes();
		} catch (Throwable e) {
		}
	}

	/**
	 * "auto" short-circuits to the default before any parsing.
	 */
	public static float parseFloat(String s, float relative, float def) {
		if ("auto".equals(s)) {
			return def;
		}
		return parseFloat(s, relative, def, 1);
	}

	/**
	 * Accepts a plain number, a number with px, or a percentage of relative: "120px" gives 120
	 * times scale, "50%" with relative 800 gives 400, and anything else returns def.
	 */
	public static float parseFloat(String s, float relative, float def, float scale) {
		if (s == null) {
			return def;
		}

		s = s.toLowerCase();
		// Lower-casing first lets "PX" match as well.
		if (s.endsWith("px")) {
			s = s.substring(0, s.length() - 2);
		}

		try {
			return Float.parseFloat(s) * scale;
		} catch (NumberFormatException e) {
			// Do nothing
		}

		// The percentage branch ignores scale.
		if (s.endsWith("%")) {
			s = s.substring(0, s.length() - 1);
			try {
				return (Float.parseFloat(s) * relative) / 100f;
			} catch (Exception e) {
				// Do nothing
			}
		}

		return def;
	}

	/**
	 * Request state filled by parse: paths, quality and rotate, the source's decoded bounds and
	 * byte length, the target size, and an optional clip.
	 */
	public static class ParseParameters {
		String src;

		String dst;

		boolean overwrite;

		/**
		 * -1 when absent; getBitmap turns that into 50.
		 */
		int quality;

		int outWidth;

		int outHeight;

		float width;

		float height;

		/**
		 * Long.MAX_VALUE stands for no size limit.
		 */
		long outSize = Long.MAX_VALUE;

		/**
		 * -1 when absent, which means no rotation.
		 */
		int rotate;

		/**
		 * Byte length of the source, used to choose the decode sample size.
		 */
		long length;

		/**
		 * True when either dimension was given, meaning a scale matrix must be applied.
		 */
		boolean isAuto = false;

		Clip clip;

		ParseParameters() {
		}

		/**
		 * Order matters: src must be resolved before auto reads its bounds, and width and height
		 * must be set before Clip measures against them.
		 */
		public boolean parse(JSONObject parameters) {
			String strClip = null;
			// Prefixes are removed and the paths made absolute, so getBitmap works only with
			// resolved paths.
			src = FileAccessor.getInstance().removeFilePrefix(parameters.optString("src"));
			dst = FileAccessor.getInstance().removeFilePrefix(parameters.optString("dst"));
			src = FileAccessor.getInstance().convert2AbsFullPath(src);
			dst = FileAccessor.getInstance().convert2AbsFullPath(dst);
			overwrite = parameters.optBoolean("overwrite", false);
			quality = parameters.optInt("quality", -1);
			// A missing width or height key reads as "auto".
			auto(parameters.optString("width", "auto"), parameters.optString("height", "auto"));
			rotate = parameters.optInt("rotate", -1);

			// A clip that passes the check is kept; values over the edges were already clamped by
			// the Clip constructor.
			JSONObject clipObject = parameters.optJSONObject("clip");
			if (clipObject != null) {
				clip = new Clip(clipObject.optString("top"), clipObject.optString("left"), clipObject.optString("width"),
						clipObject.optString("height"), width, height);
				if (!clip.check()) {
					strClip = String.valueOf(clip);
					LogHelper.info(ZipUtil.class,"参数错误" + strClip );
					return false;
				}
			}
			// An empty string leaves outSize at Long.MAX_VALUE; a non-numeric one fails the whole
			// parse.
			String strOutSize = parameters.optString("outSize");
			if (!TextUtils.isEmpty(strOutSize)) {
				try {
					outSize = Long.valueOf(strOutSize);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

		/**
		 * A bounds-only decode reads the source size without allocating pixels.
		 */
		public void auto(String width, String height) {


			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, opts);
			opts.inJustDecodeBounds = false;
			outWidth = opts.outWidth;
			outHeight = opts.outHeight;
			length = new File(src).length();
			// Both auto keeps the source size and leaves isAuto false, so no scaling is done.
			if ("auto".equals(width) && height.endsWith("auto")) {
				isAuto = false;
				this.width = outWidth;
				this.height = outHeight;
			} else if ("auto".equals(width)) {
				isAuto = true;
				this.height = parseFloat(height, outHeight, outHeight);
				this.width = (this.height * outWidth) / outHeight;
			} else if ("auto".equals(height)) {
				isAuto = true;
				this.width = parseFloat(width, outWidth, outWidth);
				this.height = (this.width * outHeight) / outWidth;
			} else {
				isAuto = true;
				this.width = parseFloat(width, outWidth, outWidth);
				this.height = parseFloat(height, outHeight, outHeight);
			}
		}
	}

	/**
	 * A clip rectangle in the coordinate space of the target width and height, resolved from
	 * strings that may be numbers, px values or percentages.
	 */
	public static class Clip {
		float top;

		float left;

		float clipWidth;

		float clipHeight;

		/**
		 * width and height are the bounds the clip is measured against.
		 */
		float width;

		float height;

		/**
		 * Missing keys arrive as empty strings, which fail to parse and fall back to the defaults:
		 * top and left 0, and the rest of the image for the size.
		 */
		public Clip(String top, String left, String width, String height, float w, float h) {
			this.width = w;
			this.height = h;
			this.top = parseFloat(top, this.height, 0);
			this.left = parseFloat(left, this.width, 0);
			// A percentage width is taken of the full width, not of the space left after left.
			this.clipWidth = parseFloat(width, this.width, this.width - this.left);
			this.clipHeight = parseFloat(height, this.height, this.height - this.top);
			// Clamping keeps the rectangle inside the image: with width 1000, left 800 and a clip
			// width of 300, clipWidth becomes 200.
			if (this.clipWidth + this.left > this.width) {
				this.clipWidth = this.width - this.left;
			}
			if (this.clipHeight + this.top > this.height) {
				this.clipHeight = this.height - this.top;
			}
		}

		/**
		 * Only the origin is checked; a top equal to height passes and leaves a clip height of 0.
		 */
		public boolean check() {
			return this.top <= this.height && this.left <= this.width;
		}

	}


	/** 对文件目录进行压缩
	 * @param params
	 * {
	 *  "src":"", // 压缩文件目录的源文件路径
	 *  "zipfile":"", // 压缩文件的保存路径,如果该参数留空，则使用源文件路径作为压缩文件的路径和文件名称
	 * }
	 */
	public static void compress(String params,ICallback callback){
		// Parsing and every path check happen on the caller's thread; only the zipping itself runs
		// in the background.
		JSONObject param = null;
		String srcFile = null;
		String strZipFile = null;
		File fileSrc = null;
		try {
			param = JsonHelper.parser(params);
			srcFile = JsonHelper.getString(param, "src", "");
			strZipFile = JsonHelper.getString(param, "zipfile", "");
		} catch (JSONException e) {
			e.printStackTrace();
			callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
					GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),"");
			return;
		}

		// An empty src is reported as a missing parameter, not as a failed path check.
		if(TextUtils.isEmpty(srcFile)){
			callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS),"");
			return;
		}
		if(!FileAccessor.getInstance().checkFilePath(srcFile)){
			callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
					GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),"");
			return;
		}
		srcFile = FileAccessor.getInstance().convert2AbsFullPath(srcFile);
		// The resolved source must lie under one of the four FileAccessor root folders.
		if (!(srcFile.startsWith(FileAccessor.getInstance().getsDocumentFullPath()) || srcFile.startsWith(FileAccessor.getInstance()
				.getsDocFullPath()) || srcFile.startsWith(FileAccessor.getInstance().getsDownloadFullPath()) || srcFile
				.startsWith(FileAccessor.getInstance().getsWwwFullPath()))) {
			callback.run(GlobalCode.Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_),"");
			return;
		}
		fileSrc = new File(srcFile);
		if(!fileSrc.exists()){
			callback.run(GlobalCode.Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST ),"");
			return;
		}

		strZipFile = FileAccessor.getInstance().convert2AbsFullPath(strZipFile);
		// Without zipfile, a folder /x/dir becomes /x/dir.zip and a file /x/a.txt becomes
		// /x/a.zip; a file with no dot gets no default name here and is left to the path check
		// below.
		if (TextUtils.isEmpty(strZipFile)) {
			if (fileSrc.isDirectory()) {
				 strZipFile = srcFile + ".zip";
			} else {
				int i = srcFile.lastIndexOf(".");
				if (i > -1) {
					strZipFile = srcFile.substring(0, i) + ".zip";
				}
			}
		}
		if(!FileAccessor.getInstance().checkFilePath(strZipFile)){
			callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
					GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),"");
			return;
		}

		final File targZipFile = new File(strZipFile);

		final File finalFileSrc = fileSrc;
		final String zipFileStr = strZipFile;
		// Everything inside runs on the executor thread, so the callback is always posted back to
		// the UI thread.
		YuExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Jobs for the same archive path wait on the interned string, so two of them
					// never write one target at once.
					synchronized (zipFileStr.intern()) {
						LogHelper.info(GZIPUtil.class," get the synchronized lock  begin zip");
						// The archive is first written beside the source under a name that
						// includes the worker thread id, so the target appears only when it is
						// complete.
						File srcZip = new File(finalFileSrc.getParent(), finalFileSrc.getName() + "." + Thread.currentThread().getId() + ".zip");
						GZIPUtil.zipDirectory(finalFileSrc, srcZip, "");
						// A failed rename is turned into an IOException so that it reaches the
						// failure callback.
						if (!srcZip.renameTo(targZipFile)) {
							throw new IOException("rename failed");
						}
					}
					// The payload carries the absolute archive path under "data".
					Platform.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								LogHelper.info(GZIPUtil.class,"zip background " );
								JSONObject result = new JSONObject();
								result.put("data",zipFileStr);
								callback.run("0","", result);
							} catch (Exception e) {
								e.printStackTrace();
								callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL,
										GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL),"");
								return;
							}
						}
					});
				} catch (Exception e) {
					// Any exception from zipping or renaming is reported as an operation failure.
					Platform.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL,
									GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL),"");
						}
					});
				}
			}
		},"zipThread");
	}

	/** 解压缩文件
	 * @param params
	 * {
	 *    "zipfile":"", // 压缩文件路径
	 *    "target":"" // 解压缩文件目标文件夹路径
	 * }
	 */
	public static void decompress(String params,ICallback callback){
		// As with compress, validation happens here and extraction on an executor thread.
		JSONObject param = null;
		String strZipFile = null;
		String strTarget = null;
		try {
			param = JsonHelper.parser(params);
			strZipFile = JsonHelper.getString(param, "zipfile", "");
			strTarget = JsonHelper.getString(param, "target", "");
		} catch (JSONException e) {
			e.printStackTrace();
			callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
					GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),"");
			return;
		}

		if(TextUtils.isEmpty(strZipFile)){
			callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS ),"");
			return;
		}
		// The target is optional; only a non-empty one is checked.
		if (!FileAccessor.getInstance().checkFilePath(strZipFile)) {
			callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
					GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE ),"");
			return ;
		}
		if (!TextUtils.isEmpty(strTarget) && !FileAccessor.getInstance().checkFilePath(strTarget)) {
			callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
					GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE ),"");
			return ;
		}
		if (!FileAccessor.getInstance().checkFilePath(strZipFile) && !TextUtils.isEmpty(strTarget)
				&& !FileAccessor.getInstance().checkFilePath(strTarget)) {
			callback.run(GlobalCode.Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_),"");
			return;
		}

		strZipFile = FileAccessor.getInstance().convert2AbsFullPath(strZipFile);
		final File zipSrc = new File(strZipFile);
		if (!zipSrc.exists()) {
			callback.run(GlobalCode.Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST,
					GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST ),"");
			return ;
		}
		strTarget = FileAccessor.getInstance().convert2AbsFullPath(strTarget);
		// Without target, the archive path minus its last extension is used, so /x/data.zip
		// extracts into /x/data.
		if (TextUtils.isEmpty(strTarget)) {
			int dot = strZipFile.lastIndexOf(".");
			if (dot < 0) {
				callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
						GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE ),"");
				return ;
			}
			strTarget = strZipFile.substring(0, dot);
		}

		final String targetFilePath = strTarget;
		// Results are posted to the UI thread.
		YuExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Extractions into the same folder are serialized on the interned target path.
				synchronized (targetFilePath.intern()) {
					try {
						// GBK entry names are tried first; any exception triggers one more attempt
						// with UTF-8 into the same folder.
						GZIPUtil.unzipFile(zipSrc, new File(targetFilePath), "GBK");
					} catch (Exception e) {
						try {
							// When both charsets fail, the failure is posted and the return skips
							// the success callback.
							GZIPUtil.unzipFile(zipSrc, new File(targetFilePath), "UTF-8");
						} catch (Exception e1) {
							Platform.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL,
											GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL),"");
								}
							});
							return;
						}
					}

				}

				// Reached only when one of the two extractions completed; the payload holds the
				// target folder under "data".
				Platform.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject result = new JSONObject();
							result.put("data",targetFilePath);
							callback.run("0", "", result);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL,
									GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_OPERATE_FAIL),"");
						}
					}
				});
			}
		},"unzipThread");
	}

}
