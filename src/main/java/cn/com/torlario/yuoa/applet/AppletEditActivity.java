/*
 * Lets the user choose which app entries are shown and in what order, then saves that choice to
 * the server. onCreate loads the shown and hidden lists from AppletMeunDataUtil, builds the bottom
 * adapter and then the top one, and switches both into edit mode. Deleting from the top list moves
 * an entry to the bottom list, and adding from the bottom list moves it back; after each move both
 * adapters are refilled from the two field lists. The done button passes the adapters' current
 * data to changeAppMenuOrder. On success it writes both lists back to AppletMeunDataUtil and sets
 * AppletFragment.dataHasChanged so the grid reloads.
 */
package cn.com.torlario.yuoa.applet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.adapter.BaseRecyclerAdapter;
import cn.com.torlario.yuoa.applet.adapter.MenuEditBottomAdapter;
import cn.com.torlario.yuoa.applet.adapter.MenuEditTopAdapter;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.listener.ItemDragHelperCallback;
import cn.com.torlario.yuoa.applet.listener.OnItemDelClickListener;
import cn.com.torlario.yuoa.applet.util.AppletMeunDataUtil;
import cn.com.torlario.yuoa.applet.view.AppHeadBar;
import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppletEditActivity extends MyBaseActivity {

    private RecyclerView topRecyclerView;
    private RecyclerView bottomRecyclerView;

    private MenuEditTopAdapter topAdapter;
    private MenuEditBottomAdapter bottomAdapter;
    private ItemTouchHelper touchHelper;
    private AppHeadBar appHeadBar;

    private List<SubMenuBean> subMenuList1 = new ArrayList<>();//应用
    private List<SubMenuBean> subMenuList2 = new ArrayList<>();//其他可选应用

    /**
     * Set to true once in onCreate and passed to both adapters, which puts them in edit mode for
     * the life of the screen.
     */
    private Boolean isEditFlag;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applet_edit);
        StatusBarUtils.setDarkMode(this);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));

        mContext = this;
        // Must run before setBottomView and setTopView, because both hand
        // subMenuList1/subMenuList2 to their adapters; it replaces the empty lists created by the
        // field initializers.
        initData();

        appHeadBar = findViewById(R.id.m_tiltebar);
        appHeadBar.setLeftBtnText("取消");
        appHeadBar.setRightBtnText("完成");
        appHeadBar.setOnMenuClickListener(new AppHeadBar.OnMenuBtnClickListener() {
            @Override
            public void onRightClick(View view) {
                super.onRightClick(view);
                // Reads the adapters' data rather than the field lists, so the order the top
                // adapter holds after dragging is what gets saved.
                changeAppMenuOrder(topAdapter.getmDatas(), bottomAdapter.getmDatas());
            }

            @Override
            public void onLeftClick(View view) {
                super.onLeftClick(view);
                finish();
            }

            @Override
            public void onBackClick(View view) {
                super.onBackClick(view);
                finish();
            }
        });
        topRecyclerView = findViewById(R.id.recyle_top);
        bottomRecyclerView = findViewById(R.id.recyle_bottom);
        topRecyclerView.setNestedScrollingEnabled(false);
        bottomRecyclerView.setNestedScrollingEnabled(false);

        // Both adapters must exist before changeFlag below, and each move listener refreshes the
        // other adapter.
        setBottomView();
        setTopView();
        isEditFlag = true;
        topAdapter.changeFlag(isEditFlag);
        bottomAdapter.changeFlag(isEditFlag);
    }

    private void setTopView() {
        topAdapter = new MenuEditTopAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        topRecyclerView.setLayoutManager(mLayoutManager);
//添加拖动功能
        ItemDragHelperCallback callback = new ItemDragHelperCallback(topAdapter);
        // The drag helper is attached only to the top list, so only shown apps can be reordered;
        // hidden apps keep their list order.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(topRecyclerView);

        topRecyclerView.setAdapter(topAdapter);
        topAdapter.setOnItemDelClickListener(new OnItemDelClickListener() {
            @Override
            public void onClik(View v, int postion) {
                // The position is used as an index into subMenuList1, so it relies on the adapter
                // listing entries in the same order as that list.
                SubMenuBean bean = subMenuList1.get(postion);
                subMenuList2.add(bean);
                // remove(Object) drops the first entry equal to bean, which is the one just read
                // at that position.
                subMenuList1.remove(bean);
                topAdapter.addDatas(subMenuList1);
                bottomAdapter.addDatas(subMenuList2);
            }
        });
        topAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SubMenuBean>() {
            @Override
            public void onItemClick(int pos, SubMenuBean data) {


            }
        });

        topAdapter.addDatas(subMenuList1);

    }

    private void setBottomView() {
        bottomAdapter = new MenuEditBottomAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        bottomRecyclerView.setLayoutManager(mLayoutManager);
        bottomRecyclerView.setAdapter(bottomAdapter);
        bottomAdapter.addDatas(subMenuList2);

        bottomAdapter.setOnItemClickListener((pos, data) -> {

        });
        bottomAdapter.setOnItemAddClickListener((view, position) -> {
            // Mirror of the top list's delete handler: the entry moves from the hidden list to the
            // end of the shown list.
            SubMenuBean bean = subMenuList2.get(position);
            subMenuList1.add(bean);
            subMenuList2.remove(bean);
            topAdapter.addDatas(subMenuList1);
            bottomAdapter.addDatas(subMenuList2);

        });
    }

    private void initView() {

    }

    private void initData() {
        subMenuList1 = AppletMeunDataUtil.getSubMenuList1();
        subMenuList2 = AppletMeunDataUtil.getSubMenuList2();
    }

    /**
     * Numbers every entry with one counter across both lists: with two shown and one hidden,
     * orderNum is "1" and "2" with isShow "1", then "3" with isShow "0". If a put throws, the
     * error is only logged and the object is still appended.
     */
    public void changeAppMenuOrder(List<SubMenuBean> showList, List<SubMenuBean> unShowList) {//修改应用顺序
        Map<String, Object> paramMap = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        int num = 0;
        for (int i = 0; i < showList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            num++;
            try {
                jsonObject.put("menuNum", showList.get(i).getId());
                jsonObject.put("isShow", "1");
                jsonObject.put("orderNum", "" + num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        for (int j = 0; j < unShowList.size(); j++) {
            JSONObject jsonObject = new JSONObject();
            num++;
            try {
                jsonObject.put("menuNum", unShowList.get(j).getId());
                jsonObject.put("isShow", "0");
                jsonObject.put("orderNum", "" + num);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);

        }
        // The whole array is sent as one JSON string under a single form key.
        paramMap.put("applicationConfig", jsonArray.toString());
        String requestUrl = YUOAConfig.URL_BASE + "torlarioApp/torlarioResource/saveApplicationConfig";
        ItServiceUtil.INSTANCE.post2(requestUrl, paramMap, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String message) {
                // On failure the screen stays open and neither the local cache nor the refresh
                // flag is touched.
                ToastUtil.showToast(mContext, message);
            }

            @Override
            public void onSucceed(String result) {
                try {
                    ToastUtil.showToast(mContext, "设置成功");
                    // The local cache is updated only after the server accepts the change; the
                    // flag makes AppletFragment.onResume fetch the list again.
                    AppletMeunDataUtil.setSubMenuList1(showList);
                    AppletMeunDataUtil.setSubMenuList2(unShowList);
                    AppletFragment.dataHasChanged = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
