package cn.com.torlario.yuoa.todo;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ScreenUtil;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.BottomTabBar;

import com.pullrefresh.BaseRefreshLayout;
import com.pullrefresh.DaisyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ToDoFragmnet extends BaseFragment {
    private View mBaseView;

    /**
     * Page name sent with both the show and the stay-time statistics.
     */
    private final String pageName = "待办一级页";
    private RecyclerView mRecyclerView;
    private RelativeLayout mTodoNoneView;
    /**
     * Owned here and shared by reference with mAdapter; getData clears and refills it in place so
     * the adapter sees the new rows.
     */
    private List<ToDoBean> mData = new ArrayList<>();
    private ToDoAdapter mAdapter;
    private DaisyRefreshLayout mRefreshLayout;
    /**
     * Start of the current visit in epoch milliseconds, set on each show and subtracted in
     * pageStayTime.
     */
    private long startTime = 0;

    private BottomTabBar bottomTabBar;

    /**
     * Leaves bottomTabBar null, and the null checks in getData then skip all badge updates.
     */
    public ToDoFragmnet() {
    }

    public ToDoFragmnet(BottomTabBar bottomTabBar) {
        this.bottomTabBar = bottomTabBar;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_todo, container, false);
        initView();
        return mBaseView;
    }

    private void initView() {

        // Sizes the placeholder view to the device status-bar height so the content starts below
        // it.
        View statusBarView = mBaseView.findViewById(R.id.my_status_bar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);

        mTodoNoneView = mBaseView.findViewById(R.id.no_todo_rl);
        mRecyclerView = mBaseView.findViewById(R.id.m_recycleview);
        mAdapter = new ToDoAdapter(getContext(), mData);
        // Clicks come only from child rows; the item is passed to the "backlog" web page as JSON,
        // where joining with "" turns a null field into the text "null", and the click is then
        // recorded in statistics.
        mAdapter.setOnItemClickListener((ToDoAdapter.OnItemClickListener<ToDoBean>) (int pos, ToDoBean data) -> {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("menuName", "" + data.getMenuName());
                jsonObject.put("menuNum", "" + data.getMenuNum());
                jsonObject.put("parentName", "" + data.getParentName());
                jsonObject.put("todoNum", "" + data.getTodoNum());
                String json = jsonObject.toString();
                WebPageUtil.openWebPage(getContext(), "backlog", json);
                buttonClick(data.getMenuName(), data.getMenuNum());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(linearLayout);
        mRecyclerView.setAdapter(mAdapter);


        mRefreshLayout = mBaseView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new BaseRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.v("TAG", "refresh start");
                // Waits one second before reloading; getData's callbacks end the refresh animation
                // on both failure and success.
                new Handler().postDelayed(() -> getData(), 1 * 1000);
            }
        });
        // Only pull-down refresh is used; loading more at the bottom is turned off.
        mRefreshLayout.setEnableLoadMore(false);
    }

    private void getData() {

        HashMap<String, Object> params = new HashMap<>();
        String url = YUOAConfig.URL_BASE + "torlarioApp/torlarioTodo/getTodoApprovalMenu";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String message) {
                Log.e("TAG", "errCode: " + errCode + message);
                // errCode -1 shows nothing to the user, and the not-logged-in message is only
                // logged; every other failure becomes a toast, and the refresh still stops.
                if (errCode != -1) {
                    if ("用户未登录，请先登录".equals(message)) {
                        LogUtil.d(message);
                    } else {
                        ToastUtil.showToast(getContext(), message);
                    }
                }
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSucceed(String response) {

                try {

                    LogUtil.e("待办数据：" + response);
                    if (!TextUtils.isEmpty(response)) {

                        // nextValue parses only the top-level value, so this type check decides
                        // between the object and array forms.
                        Object object = new JSONTokener(response).nextValue();
                        if (object instanceof JSONObject) {

                            JSONObject jsonObject = (JSONObject) object;
                        } else if (object instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) object;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Clearing only after a non-empty array arrived means an object or
                                // empty-array response leaves the old rows, badge and empty view
                                // untouched.
                                mData.clear();
                                int titleNum = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dataObject = jsonArray.getJSONObject(i);
                                    JSONArray children = dataObject.optJSONArray("children");
                                    String menuName = dataObject.optString("menuName");
                                    String menuNum = dataObject.optString("menuNum");
                                    ToDoBean todoBean1 = new ToDoBean();
                                    todoBean1.setMenuNum(menuNum);
                                    todoBean1.setMenuName(menuName);
                                    todoBean1.setMenuType(0);   //0:表示是二级标题  1表示三级标题；
                                    mData.add(todoBean1);
                                    if (children != null && children.length() > 0) {
                                        for (int j = 0; j < children.length(); j++) {
                                            JSONObject childrenData = children.getJSONObject(j);
                                            ToDoBean todoBean = new ToDoBean();
                                            todoBean.setMenuName(childrenData.optString("menuName"));
                                            todoBean.setMenuNum(childrenData.optString("menuNum"));
                                            todoBean.setMenuType(1);
                                            // Children keep their group name, which the click
                                            // handler passes on as parentName.
                                            todoBean.setParentName(menuName);
                                            String todoNum = childrenData.optString("todoNum");
                                            todoBean.setTodoNum(todoNum);
                                            mData.add(todoBean);
                                            try {
                                                titleNum += Integer.valueOf(todoNum);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                try {
                                    // Copied to an effectively final local so the lambda can
                                    // capture it.
                                    int finalTitleNum = titleNum;
                                    getActivity().runOnUiThread(() -> {
                                        if (bottomTabBar != null) {
                                            bottomTabBar.setUnReadToDoCount(finalTitleNum);
                                        }
                                        // The empty view follows the summed count, not the row
                                        // count, so groups whose children all report 0 still list
                                        // rows while the empty view is shown.
                                        if (finalTitleNum > 0) {
                                            mTodoNoneView.setVisibility(View.GONE);
                                        } else {
                                            mTodoNoneView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Redraws from the refilled shared list, which also rebinds every
                                // row so the click positions match the new order.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // An empty body counts as no pending items: the empty view is shown and
                        // the badge is reset to 0.
                        mTodoNoneView.setVisibility(View.VISIBLE);
                        if (bottomTabBar != null) {
                            bottomTabBar.setUnReadToDoCount(0);
                        }
                    }
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, then starts a new stay-time interval and records a page show.
        getData();
        startTime = System.currentTimeMillis();
        pageShow();

    }

    private void buttonClick(String data, String num) {

        try {
            // The click statistic carries the user number, menu name and menu number; any failure
            // is caught so it cannot disturb the click handler.
            Statics.click(LoginUserInfo.getUserNo(),
                    data,
                    num,
                    "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Bundle bundle) {


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // 页面停留时长统计时间
            pageStayTime();
        } else {
            // 启动页面停留时长统计时间
            startTime = System.currentTimeMillis();
            // Showing the tab again mirrors onResume with a new interval, a page show and a
            // reload.
            pageShow();
            getData();
        }
    }

    private void pageShow() {
        try {
            // Records a show of pageName; failures are only printed.
            Statics.pageShow(LoginUserInfo.getUserNo(),
                    pageName,
                    "",
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pageStayTime() {
        try {
            long nowTime = System.currentTimeMillis();
            // Elapsed milliseconds since the last show; for example, shown at 10:00:00 and hidden
            // at 10:00:30 gives 30000, reported together with startTime formatted by TimeUtil.
            long time = nowTime - startTime;
            Statics.pageTime(LoginUserInfo.getUserNo(),
                    pageName,
                    "",
                    pageName,
                    TimeUtil.format(startTime),
                    time, getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity activity = (HomeActivity) getContext();
        if (activity != null && activity.getCurrentFragment() instanceof ToDoFragmnet) {
            pageStayTime();
        }
    }
}
