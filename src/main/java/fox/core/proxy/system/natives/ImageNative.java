/*
 * Adds text watermarks to an image file. The addWatermark action reads a JSON array of strings, a
 * position and a font size, and passes them to BitmapUtil. It then reports the same path back.
 * Other action names produce no callback at all.
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.BitmapUtil;
import fox.core.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名称：图片操作
 * 
 */
@Route(path = "/obnozo_watermark/watermark")
public class ImageNative implements INative {

	@Override
	public void init(Context context) {

	}

	@Override
	public void call(String action, String paramsStr, ICallback callback) {
		try {
			if ("addWatermark".equalsIgnoreCase(action)) {
				JSONObject params = JsonHelper.parser(paramsStr);
				JSONArray texts = params.getJSONArray("watermarks");
				String[] textArr = new String[texts.length()];
				for (int i = 0; i < textArr.length; i++) {
					textArr[i] = texts.getString(i);
				}
				// Position defaults to 10,10 when absent. fontSize defaults to -1, which is passed
				// to BitmapUtil unchanged.
				float x = (float)JsonHelper.getDouble(params, "x", 10);
				float y = (float)JsonHelper.getDouble(params, "y", 10);
				float textSize = (float)JsonHelper.getDouble(params,
						"fontSize", -1);
				String filePath = JsonHelper.getString(params, "path", "");
				// Only an empty or missing path is checked here, and it is rejected with code 2
				// before any bitmap work.
				if (filePath.length() == 0) {
					callback.run("2", "file not exist", "");
					return;
				}
				BitmapUtil.addWatermark(filePath, textArr, x, y, textSize);
				callback.run("0", "", filePath);
			}
		} catch (Exception e) {
			// A missing watermarks array makes getJSONArray throw. That failure, like a failure
			// inside BitmapUtil, ends here as code 2 with the exception message.
			callback.run("2", e.getMessage(), "");
		}
	}

}
