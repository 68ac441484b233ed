/*
 * Pages the prebuilt image views held in a list shared with the caller, so the page count follows
 * that list's size.
 */
package cn.com.torlario.yuoa.adv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdvAdapter extends PagerAdapter {

    private final List<ImageView> imageViews;

    public AdvAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view. It stays in the list and is added back when the page is needed
        // again.
        container.removeView(imageViews.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return imageViews.get(position);
    }
}
