/*
 * Shows and hides an activity's soft keyboard and reports keyboard height changes through
 * YUEventBus. onKeyboardHeightChange installs a layout listener that posts a KEYBOARD_HEIGHT event
 * on each show or hide. offKeyboardHeightChange removes the bus listener registered under the
 * given callback id and the layout listener, which ends the reporting.
 */
package fox.core.proxy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.obnozo.framework.callback.ICallback;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.SoftKeyBoardListener;

import org.json.JSONException;
import org.json.JSONObject;

public class KeybordUtil {

    public static void  showSoftKeybord(final Activity activity) {
        // The toggle is posted on the decor view, so it runs on the UI thread 100 ms after the
        // call. toggleSoftInput flips the current state, so a keyboard that is already shown would
        // be hidden.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    public static void hideSoftKeybord(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void onKeyboardHeightChange(final Activity activity){
        SoftKeyBoardListener.setOnGlobalLayoutListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(final int height) {
                // Each event carries a listener that answers its callback with "1", "progress" and
                // the height; for example, a show reporting 812 sends {"height": 812}.
                YUEventBus.getInstance().postEvent(YUEventType.KEYBOARD_HEIGHT, new IEventListener() {
                    @Override
                    public void onEventHandler(EventObject eventObject, ICallback callback) {
                        JSONObject option = new JSONObject();
                        try {
                            option.put("height", height);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.run("1", "progress", option);
                    }
                });
            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding always reports a height of 0, whatever value the listener passes in.
                YUEventBus.getInstance().postEvent(YUEventType.KEYBOARD_HEIGHT, new IEventListener() {
                    @Override
                    public void onEventHandler(EventObject eventObject, ICallback callback) {
                        JSONObject option = new JSONObject();
                        try {
                            option.put("height", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.run("1", "progress", option);
                    }
                });
            }
        });
    }

    public static void  offKeyboardHeightChange(String callbackId){
        YUEventBus.getInstance().removeEventListener(callbackId);
        SoftKeyBoardListener.removeOnGlobalLayoutListener();
    }

}
