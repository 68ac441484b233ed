/*
 * Shows the user's visible apps in a four-column grid, opens the tapped one and records usage
 * statistics. The view is inflated once and cached; initView first fills the grid from the lists
 * held by AppletMeunDataUtil, then getData asks the server for the shown and hidden apps, stores
 * both and refreshes the grid. AppletEditActivity sets the static dataHasChanged flag after a
 * save, and onResume refetches when it is set. startTime is reset whenever the page becomes
 * visible, and pageStayTime reports the time since then when the page is hidden or paused.
 */
package cn.com.torlario.yuoa.applet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.adapter.AppletMenuAdapter;
import cn.com.torlario.yuoa.applet.adapter.BaseRecyclerAdapter;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.bean.YuoaAppBean;
import cn.com.torlario.yuoa.applet.util.AppletMeunDataUtil;
import cn.com.torlario.yuoa.applet.util.ScreenUtil;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.utils.PunchUtil;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.todo.TimeUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppletFragment extends BaseFragment {

    private TextView mTitle;
    private Button mRightBtn;
    private RecyclerView mRecyclerView;
    private AppletMenuAdapter mAdapter;
    private long startTime = 0;
    private View mBaseView;
    /**
     * Label used for both the page-show and stay-time statistics.
     */
    private final String pageName = "应用列表页";
    /**
     * Static so AppletEditActivity can set it without a reference to this fragment; onResume
     * clears it after refetching.
     */
    public static boolean dataHasChanged = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view means initView and the first getData run only once, even if the
        // view is requested again.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_applet, container, false);
            initView(mBaseView);
        }
        return mBaseView;
    }

    private void initView(@NonNull View view) {

        View statusBarView = view.findViewById(R.id.my_status_bar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        // Sizes the placeholder view to the status bar height so the title sits below it.
        layoutParams.height = ScreenUtil.getStatusBarHeight(getContext());
        statusBarView.setLayoutParams(layoutParams);

        mTitle = view.findViewById(R.id.title);
        mRightBtn = view.findViewById(R.id.btn_right);
        mRightBtn.setOnClickListener(v -> {//设置编辑应用
            Intent intent = new Intent(getContext(), AppletEditActivity.class);
            startActivity(intent);
        });
        mRecyclerView = view.findViewById(R.id.m_recycleview);

        mAdapter = new AppletMenuAdapter(getContext());
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SubMenuBean>() {

            @Override
            public void onItemClick(int pos, SubMenuBean data) {
                try {
                    String url = data.getUrl();
                    // This one url value opens the native attendance page; every other url opens a
                    // web page with an empty JSON object as extra data.
                    if (TextUtils.equals("punchTheClock", url)) {//打开考勤
                        PunchUtil.openPunchPage(getActivity());
                    } else {
                        JSONObject jsonObject = new JSONObject();

                        String wantsStr = jsonObject.toString();
                        WebPageUtil.openWebPage(getContext(), url, wantsStr);

                    }
                    // Logged only after the page opens; if opening throws, the catch skips this
                    // stat and shows a toast.
                    buttonClick(data.getName(), data.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "加载请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        GridLayoutManager layoutBanner = new GridLayoutManager(getContext(), 4);


        mRecyclerView.setLayoutManager(layoutBanner);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.addDatas(AppletMeunDataUtil.getSubMenuList1());
        getData();

    }

    private void getData() {//获取应用数据

        Map<String, Object> map = new HashMap<>();
        map.put("parentNum", 10);
        String requestUrl = YUOAConfig.URL_BASE + "torlarioApp/torlarioResource/getResources";
        ItServiceUtil.INSTANCE.post2(requestUrl, map, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String message) {
                ToastUtil.showToast(getContext(), message);
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Both lists are parsed before either is stored, so a parse exception leaves
                    // the cached lists and the grid as they were.
                    String showApps = object.optString("showApp");
                    String unShowApps = object.optString("unShowApp");
                    List<SubMenuBean> mList1 = getMenuData(showApps);
                    List<SubMenuBean> mList2 = getMenuData(unShowApps);
                    AppletMeunDataUtil.setSubMenuList1(mList1);
                    AppletMeunDataUtil.setSubMenuList2(mList2);
                    // Only the shown list goes to the grid; the hidden list is kept for
                    // AppletEditActivity.
                    mAdapter.addDatas(AppletMeunDataUtil.getSubMenuList1());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Maps each server item to a SubMenuBean: menuNum becomes the id that AppletEditActivity later
     * sends back as menuNum, and the icon is URL_FILE followed by the item's file path.
     */
    public List<SubMenuBean> getMenuData(String data) {//解析出应用数据
        List<SubMenuBean> list = new ArrayList();
        Gson gson = new Gson();
        List<YuoaAppBean> yuoaAppBeanList = gson.fromJson(data, new TypeToken<List<YuoaAppBean>>() {
        }.getType());
        for (int i = 0; i < yuoaAppBeanList.size(); i++) {
            SubMenuBean subMenuBean = new SubMenuBean();
            subMenuBean.setOrderNum(yuoaAppBeanList.get(i).getOrderNum());
            subMenuBean.setDesc(yuoaAppBeanList.get(i).getRemark());
            subMenuBean.setName(yuoaAppBeanList.get(i).getMenuName());
            subMenuBean.setId(yuoaAppBeanList.get(i).getMenuNum());
            subMenuBean.setIcon(YUOAConfig.URL_FILE + yuoaAppBeanList.get(i).getFilePath());
            subMenuBean.setUrl(yuoaAppBeanList.get(i).getUrl());
            list.add(subMenuBean);
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the request is started, not after it succeeds, so a failed
        // reload is not retried on the next resume.
        if (dataHasChanged) {
            getData();
            dataHasChanged = false;
        }
        // Restarts the stay timer each time the page comes back to the foreground.
        startTime = System.currentTimeMillis();
        pageShow();
    }

    //按钮点击的统计
    private void buttonClick(String buttonName, String functionName) {
        try {
            Statics.click(LoginUserInfo.getUserNo(), buttonName, functionName, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (isHidden) {
            pageStayTime();
        } else {
            startTime = System.currentTimeMillis();
            pageShow();
        }
    }

    //页面打开的统计
    private void pageShow() {
        try {
            Statics.pageShow(LoginUserInfo.getUserNo(), pageName, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pageStayTime() {
        try {
            // Elapsed milliseconds since the page was last shown; for example, a startTime of 1000
            // and a current time of 6000 give 5000.
            long stayTime = System.currentTimeMillis() - startTime;
            Statics.pageTime(LoginUserInfo.getUserNo(), pageName, "", pageName, TimeUtil.format(startTime) + "", stayTime, getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stay time is reported on pause only when the host's current fragment is this one, so
        // pausing while another tab is shown does not log time for this page.
        HomeActivity h = (HomeActivity) getContext();
        if (h != null && h.getCurrentFragment() instanceof AppletFragment) {
            pageStayTime();


        }
    }

    @Override
    public void onMessage(Bundle extras) {

    }

}
