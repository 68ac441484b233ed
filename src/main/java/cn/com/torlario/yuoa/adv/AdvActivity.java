/*
 * Shows each entry of the shared AdvUtil.notices list as a full-screen image page in a ViewPager,
 * with a row of dots and an indicator that follows the swipe. Pages and dots are built once in
 * onCreate from whatever AdvUtil.notices holds at that moment, so the list must be filled before
 * the activity starts. The button on the last page reports every notice ID, opens the first
 * questionnaire URL if there is one, and closes the screen. onDestroy then empties both shared
 * lists.
 */
package cn.com.torlario.yuoa.adv;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private ImageView btn;
    private List<ImageView> imageViews = new ArrayList<>();
    private AdvAdapter adapter;
    private Set<String> hasLookedAds = new HashSet<>();
    private ImageView mPointIv;
    private LinearLayout mContainerLl;
    private int mPaintDis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);

        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);

        mViewPager = findViewById(R.id.ad_view_pager);
        btn = findViewById(R.id.adv_btn);
        mPointIv = findViewById(R.id.iv_point);
        mContainerLl = findViewById(R.id.ll_container);

        // The IDs must be collected before notices is cleared on the next line; otherwise an empty
        // list would be reported.
        btn.setOnClickListener(v -> {
            AdvUtil.saveQuestionnaireFilled(getAllIs());
            AdvUtil.notices.clear();
            if (AdvUtil.ques.size() > 0) {
                WebPageUtil.openWebPage(AdvActivity.this, AdvUtil.ques.get(0).getQUESURL());
            }
            finish();
        });

        // Fills imageViews before the adapter is created, because the adapter keeps this same list
        // and uses its size as the page count.
        getData();
        adapter = new AdvAdapter(imageViews);
        mViewPager.setAdapter(adapter);

        // Child positions are only known after layout, so the dot spacing is measured here. Until
        // then mPaintDis stays 0 and the indicator does not move.
        mPointIv.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            mPointIv.getViewTreeObserver().removeOnGlobalFocusChangeListener((oldFocus, newFocus) -> {

            });
            // Distance between two neighbouring dots, used to move the indicator
            if (mContainerLl.getChildCount() > 1) {
                mPaintDis = mContainerLl.getChildAt(1).getLeft() - mContainerLl.getChildAt(0).getLeft();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPaintDis > 0) {
                    // The indicator offset grows linearly across the swipe. With a spacing of 50,
                    // page 1 and an offset of 0.5, it gives 25 + 50 = 75 pixels.
                    int leftMargin = (int) (mPaintDis * positionOffset) + position * mPaintDis;

                    RelativeLayout.LayoutParams mPaintLp = (RelativeLayout.LayoutParams) mPointIv.getLayoutParams();
                    mPaintLp.leftMargin = leftMargin;
                    mPointIv.setLayoutParams(mPaintLp);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The button appears only on the last page and is hidden again when the user
                // swipes back.
                if (position == imageViews.size() - 1) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With a single notice no page change ever occurs, so the button is shown at once and the
        // indicator is hidden.
        if (AdvUtil.notices.size() == 1) {
            btn.setVisibility(View.VISIBLE);
            mPointIv.setVisibility(View.GONE);
        }
    }

    private void initDots() {
    }

    /**
     * Returns the ID of each notice in list order.
     */
    private List<String> getAllIs() {
        List<String> allIds = new ArrayList<>();

        for (int i = 0; i < AdvUtil.notices.size(); i++) {
            allIds.add(AdvUtil.notices.get(i).getID());
        }

        return allIds;
    }

    /**
     * Does not call super, so the back key does nothing and the screen closes through the button's
     * finish call.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds one image page and one dot per notice in the same order, so dot i belongs to page i.
     */
    private void getData() {

        for (int i = 0; i < AdvUtil.notices.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoadUtil.loadUrl(this,
                    imageView,
                    YUOAConfig.URL_FILE + AdvUtil.notices.get(i).getFILEPATH(),
                    R.drawable.load_err_img);
            imageViews.add(imageView);

            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.shape_point1);
            // 设置布局参数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Every dot after the first sits 40 pixels from its neighbour, and the measured
                // mPaintDis includes this gap.
                layoutParams.leftMargin = 40;
            }
            iv.setLayoutParams(layoutParams);

            mContainerLl.addView(iv);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdvUtil.clear();
    }
}
