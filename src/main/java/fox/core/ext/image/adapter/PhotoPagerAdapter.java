/*
 * Supplies ViewPager pages that each show one Image from the caller's list in a zoomable
 * PhotoView, loaded through Glide with a cross-fade and an error placeholder. The pager calls
 * instantiateItem to inflate and attach a page and destroyItem to detach it, and isViewFromObject
 * matches pages to the views returned. Taps and long presses on a page are passed, with that
 * page's position, to an optional listener. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild every page from the current list.
 */
package fox.core.ext.image.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import fox.core.ext.R;
import fox.core.ext.image.base.Image;
import fox.core.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * May be null. It is read when a tap or long press happens, so it can be set after pages
     * already exist.
     */
    public PhotoViewClickListener listener;
    private Context mContext = null;

    private List<Image> images = new ArrayList<>();

    public PhotoPagerAdapter(Context context, List<Image> list) {
        this.mContext = context;
        // The caller's list itself is kept, so later edits to it reach the pager after
        // notifyDataSetChanged. A null list gives zero pages.
        this.images = list;
        this.mLayoutInflater = LayoutInflater
                .from(context);
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_preview,
                container, false);
        final PhotoView photoView = (PhotoView) itemView
                .findViewById(R.id.iv_pager);
        // position comes from the pager and lies in 0 until getCount().
        Image image = images.get(position);
        String path = image.path;
        // Only exceptions thrown while the load request is being built are caught and logged. A
        // load that fails later shows default_error instead.
        try {
            DrawableCrossFadeFactory factory =
                    new DrawableCrossFadeFactory.Builder()
                            .setCrossFadeEnabled(true)
                            .build();
            Glide.with(mContext).load(path)
                    .error(R.mipmap.default_error)
                    .transition(DrawableTransitionOptions.with(factory))
                    .into(photoView);
        } catch (Exception e) {
            LogHelper.err(PhotoPagerAdapter.class, e.getMessage());
        }

        // The listener is looked up at tap time, and position is the value captured when this page
        // was built.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                if (listener != null) {
                    listener.onPhotoTapListener(view, position);
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPhotoLongClickListener(v, position);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
        // The page must be attached to the container here, because the pager only shows views that
        // instantiateItem has added itself.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the itemView returned by instantiateItem for this position.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object from instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    public interface PhotoViewClickListener {
        void onPhotoTapListener(View view, int position);

        void onPhotoLongClickListener(View v, int position);
    }
}
