/*
 * Binds SubMenuBean items to rows inflated from item_view03, each showing the item's name and
 * icon. BaseRecyclerAdapter supplies the data and calls onCreate and then onBind with the item for
 * each position. The Context from the constructor is passed to ImageLoadUtil for every icon load.
 */
package cn.com.torlario.yuoa.applet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;

public class AppletMenuAdapter extends BaseRecyclerAdapter<SubMenuBean> {

    /**
     * Kept only for image loads; inflation uses the parent view's context instead.
     */
    private Context context;

    public AppletMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view03, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder hd, final int RealPosition, SubMenuBean data) {
        // Holders that are not MyViewHolder are left unbound.
        if (hd instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) hd;
            holder.text.setText(data.getName());


            // 图片
            if(!TextUtils.isEmpty(data.getIcon())){
            // A load runs only for a non-empty icon string. Otherwise the default icon is loaded,
            // so a recycled holder does not keep the image it last showed.
            ImageLoadUtil.load(context, holder.icon, data.getIcon());
            } else {
                ImageLoadUtil.load(context, holder.icon, R.mipmap.ic_default_app);
            }

        }
    }

    class MyViewHolder extends Holder {
        TextView text;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once here, so every later rebind in onBind reuses them
            // without another search.
            text = (TextView) itemView.findViewById(R.id.tv_single);
            icon = (ImageView) itemView.findViewById(R.id.applet_icon);
        }
    }

}
