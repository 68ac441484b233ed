package cn.com.torlario.yuoa.todo;

import android.text.TextUtils;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ToDoUtil {

    public static void getUserToDoNum(OnResultCallback onResultCallback) {

        // Posts an empty parameter map, as the to-do page does for the same URL.
        HashMap<String, Object> params = new HashMap<>();
        String url = YUOAConfig.URL_BASE + "torlarioApp/torlarioTodo/getTodoApprovalMenu";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String message) {
                // Only the not-logged-in message is logged; every failure, including that one,
                // returns without calling onResult.
                if ("用户未登录，请先登录".equals(message)) {
                    LogUtil.d(message);
                }
            }

            @Override
            public void onSucceed(String response) {

                try {

                    if (!TextUtils.isEmpty(response)) {

                        Object object = new JSONTokener(response).nextValue();
                        if (object instanceof JSONObject) {

                            JSONObject jsonObject = (JSONObject) object;
                            onResultCallback.onResult(0);
                        } else if (object instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) object;
                            // A JSONObject response, an empty array or an empty body
                            // reports 0.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int titleNum = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dataObject = jsonArray.getJSONObject(i);
                                    JSONArray children = dataObject.optJSONArray("children");
                                    // Groups without a children array add nothing, since only
                                    // child entries carry counts.
                                    if (children != null && children.length() > 0) {
                                        for (int j = 0; j < children.length(); j++) {
                                            JSONObject childrenData = children.getJSONObject(j);
                                            String todoNum = childrenData.optString("todoNum");
                                            try {
                                                titleNum += Integer.valueOf(todoNum);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // Called once, after every group has been summed.
                                onResultCallback.onResult(titleNum);
                            } else {
                                onResultCallback.onResult(0);
                            }
                        }
                    } else {
                        onResultCallback.onResult(0);
                    }
                } catch (Exception e) {
                    // A malformed item, such as an array element that is not an object, lands here
                    // and leaves the callback uncalled.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the summed pending count, where 0 covers both no pending items and an empty or
     * object-shaped response.
     */
    public interface OnResultCallback {
        void onResult(int num);
    }
}
