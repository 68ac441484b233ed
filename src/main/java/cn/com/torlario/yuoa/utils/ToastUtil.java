/*
 * Keeps one static Toast, created on the first call and later only given new text, so rapid
 * messages replace each other instead of queueing.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {


    private static Toast toast;

    /**
     * 显示toast，复用同一个实例
     */
    public static void showToast(Context context, String content){
        if(context != null){
            if (toast == null){
                toast = Toast.makeText(context,content, Toast.LENGTH_SHORT);
            }else {
                toast.setText(content);
            }
            toast.show();
        }
    }
}
