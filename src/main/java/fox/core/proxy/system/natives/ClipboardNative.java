/*
 * Bridges the script-side clipboard actions through ClipboardUtil with the platform context.
 * "setClipboardData" copies the options string as is, and "getClipboardData" returns the current
 * text under "data". Unknown actions and any exception report code "2", the latter with the
 * exception message.
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.util.ClipboardUtil;
import fox.core.util.LogHelper;

import org.json.JSONObject;

/**
 * ClipboardNative is acts as a proxy while use js call the Clipboard related
 * methods.
 * 
 * 
 */
public class ClipboardNative implements INative {


	/**
	 * Nothing to set up; each call fetches the context from Platform itself.
	 */
	@Override
	public void init(Context ctx) {
	}

	/**
	 * 调用Clipboard模块方法。
	 *
	 * @param action 模块方法名称
	 * options 方法挂载参数
	 * callback 回调对象
	 */
	@Override
	public void call(String action, String options, ICallback callback) {
        Context context = Platform.getInstance().getContext();

		try {
			if("setClipboardData".equalsIgnoreCase(action)){
				ClipboardUtil.copy(context, options);
				callback.run("0","","");
			}else if("getClipboardData".equalsIgnoreCase(action)){
				String data = ClipboardUtil.getClipContent(context);
				JSONObject object=new JSONObject();
				object.put("data",data);
				callback.run("0","",object);
			}else{
				callback.run("2","unknown action","");
			}
			
		} catch (Exception e) {
			LogHelper.err(ClipboardNative.class,e.getMessage());
			callback.run("2",e.getMessage(),"");
		}
		
	}

}
