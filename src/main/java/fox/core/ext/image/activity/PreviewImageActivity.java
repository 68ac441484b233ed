package fox.core.ext.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;

import fox.core.ext.image.adapter.PhotoPagerAdapter;
import fox.core.ext.image.base.Image;
import fox.core.ext.jsapi.mediahelper.PreviewImageHelper;
import fox.core.file.FileAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures one page each, starting at the current one, with a "n/N" or dot indicator.
 * A tap answers click_index, a long press long_click_index, both 0-based; back answers nothing.
 */
@Route(path = "/obnozo_media/PreviewImageActivity")
public class PreviewImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(PreviewImageHelper.EXTRA_URLS);
        List<Image> images = new ArrayList<>();
        for (String url : urls) {
            String path = url.startsWith("_") ? FileAccessor.getInstance().convert2AbsFullPath(url) : url;
            images.add(new Image(path, url.substring(url.lastIndexOf('/') + 1)));
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, images);
        adapter.setPhotoViewClickListener(new PhotoPagerAdapter.PhotoViewClickListener() {
            @Override
            public void onPhotoTapListener(View view, int position) {
                answer("click_index", position);
            }

            @Override
            public void onPhotoLongClickListener(View view, int position) {
                answer("long_click_index", position);
            }
        });
        pager.setAdapter(adapter);
        root.addView(pager);
        TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        String style = getIntent().getStringExtra(PreviewImageHelper.EXTRA_INDICATOR);
        indicator.setVisibility("none".equals(style) ? View.GONE : View.VISIBLE);
        root.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText(label(style, position, images.size()));
            }
        });
        int current = getIntent().getIntExtra(PreviewImageHelper.EXTRA_CURRENT, 0);
        pager.setCurrentItem(current);
        indicator.setText(label(style, current, images.size()));
        setContentView(root);
    }

    private static String label(String style, int position, int count) {
        if ("number".equals(style)) {
            return (position + 1) + "/" + count;
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append(i == position ? '●' : '○');
        }
        return dots.toString();
    }

    private void answer(String key, int position) {
        setResult(RESULT_OK, new Intent().putExtra(key, position));
        finish();
    }
}
