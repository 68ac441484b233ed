/*
 * Binds SubMenuBean items to item_view02 rows with a title, a subtitle, an icon and a corner add
 * image. The add image is shown only while edit mode is on, and changeFlag switches it and rebinds
 * every row. A click on the image reports the bound position to the listener from
 * setOnItemAddClickListener. That listener must be set before rows are bound in edit mode, because
 * onBind attaches the click handler only when a listener is present.
 */
package cn.com.torlario.yuoa.applet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.listener.OnItemAddClickListener;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;

public class MenuEditBottomAdapter extends BaseRecyclerAdapter<SubMenuBean> {

    public OnItemAddClickListener mOnAddClickListener;
    /**
     * Edit-mode flag, false until changeFlag is called, so a new adapter hides every add image.
     */
    private Boolean flag = false;
    private Context context;

    public MenuEditBottomAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view02, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder hd, final int RealPosition, SubMenuBean data) {
        if (hd instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) hd;
            holder.tilte1.setText(data.getName());
            holder.tilte2.setText(data.getDesc());
            // The add image is reset on each bind, before its visibility is decided below.
            holder.addImg.setImageResource(R.mipmap.ic_applet_add);
            ImageLoadUtil.load(context, holder.icon, data.getIcon());


            if (!flag) {
                // INVISIBLE rather than GONE keeps the image's space, so the row layout does not
                // shift when edit mode changes.
                holder.addImg.setVisibility(View.INVISIBLE);
            } else {
                holder.addImg.setVisibility(View.VISIBLE);
                if (mOnAddClickListener != null) {
                    holder.addImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // RealPosition is the position passed to this bind, and the handler
                            // keeps it until the row is bound again.
                            mOnAddClickListener.onClick(v, RealPosition);
                        }
                    });
                }
            }

        }
    }


    /**
     * 添加角标监听
     */
    public void setOnItemAddClickListener(OnItemAddClickListener l) {
        this.mOnAddClickListener = l;
    }

    public void changeFlag(Boolean bool) {
        this.flag = bool;
        // A full rebind makes every row apply the new flag in onBind.
        notifyDataSetChanged();
    }

    class MyViewHolder extends Holder {
        TextView tilte1;
        TextView tilte2;
        ImageView addImg;

        ImageView icon;


        public MyViewHolder(View itemView) {
            super(itemView);
            tilte1 = (TextView) itemView.findViewById(R.id.tv_single);
            tilte2 = (TextView) itemView.findViewById(R.id.tv_single_sub_title);
            addImg = (ImageView) itemView.findViewById(R.id.img_top);
            icon = (ImageView) itemView.findViewById(R.id.applet_icon);
        }
    }
}
