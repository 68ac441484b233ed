/*
 * Fetches the front-page notices and questionnaires from the notification service and keeps them
 * in two static lists that AdvActivity reads. It also reports back to the service the IDs the user
 * has seen. Parsed notices replace the notices list and are passed to the callback. A failed
 * request gives the callback an empty list and leaves the static lists as they were. clear empties
 * both lists in place.
 */
package cn.com.torlario.yuoa.adv;

import android.text.TextUtils;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvUtil {

    /**
     * Shared state: replaced by getAdvData, then read and cleared by AdvActivity.
     */
    public static List<AdvNotice> notices = new ArrayList<>();
    public static List<Ques> ques = new ArrayList<>();

    public static void getAdvData(OnResultCallback callback) {
        String url = YUOAConfig.URL_NOTIFICATION_APP + "/questionnaireApp/queryQuestionnaireInfoInFrontPage";
        Map<String, Object> params = new HashMap<>();
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String response) {
                // Starts empty, so an empty response, a response that is not a JSON object, or a
                // missing or empty "notice" array all give an empty result.
                List<AdvNotice> notices = new ArrayList<>();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray noticesArray = jsonObject.optJSONArray("notice");
                        if (noticesArray != null && noticesArray.length() > 0) {
                            notices = new Gson().fromJson(noticesArray.toString(), new TypeToken<List<AdvNotice>>(){}.getType());
                        }

                        JSONArray quesArray = jsonObject.optJSONArray("ques");
                        if (quesArray != null && quesArray.length() > 0) {
                            // Unlike notices, ques is replaced only when the array is non-empty;
                            // otherwise it keeps its earlier contents.
                            ques = new Gson().fromJson(quesArray.toString(), new TypeToken<List<Ques>>(){}.getType());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                AdvUtil.notices = notices;
                callback.onResult(notices);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onResult(new ArrayList<>());
            }
        });
    }

    public static void saveQuestionnaireFilled(List<String> ids) {
        Map<String, Object> params = new HashMap<>();
        try {
            JSONArray filled = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                JSONObject filledObj= new JSONObject();
                filledObj.put("quesId", ids.get(i));
                filled.put(filledObj);
            }

            // For ids a and b this sends [{"quesId":"a"},{"quesId":"b"}]; an empty list sends [].
            params.put("filled", "" + filled.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = YUOAConfig.URL_NOTIFICATION_APP + "/questionnaireApp/savePubTQuesFilled";
        // The result is ignored in both callbacks.
        ItServiceUtil.INSTANCE.post2(
                url,
                params,
                new ItServiceUtil.OnRequestCallBack() {
                    @Override
                    public void onFailed(int errCode, String errMsg) {

                    }

                    @Override
                    public void onSucceed(String response) {

                    }
                });
    }

    public static void clear() {
        notices.clear();
        ques.clear();
    }

    public interface OnResultCallback {
        void onResult(List<AdvNotice> notices);
    }
}
