/*
 * Shows the chosen SubMenuBean items in item_view02 rows and lets the user reorder them by
 * dragging or remove them. As an ItemTouchHelperAdapter it receives onItemMove and onItemDismiss
 * from ItemDragHelperCallback, and both edit the list from getmDatas() and notify the view. The
 * delete image is visible only while changeFlag has edit mode on. Its clicks go to the listener
 * from setOnItemDelClickListener.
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
import cn.com.torlario.yuoa.applet.listener.ItemDragHelperCallback;
import cn.com.torlario.yuoa.applet.listener.OnItemDelClickListener;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;

import java.util.Collections;

public class MenuEditTopAdapter extends BaseRecyclerAdapter<SubMenuBean> implements ItemDragHelperCallback.ItemTouchHelperAdapter {
    //最大限制
    private static final int MAX_LIMIT = 10;

    public OnItemDelClickListener mOnItemDelClickListener;
    /**
     * Edit-mode flag, false at the start; onBind reads it to show or hide the delete image.
     */
    private Boolean flag = false;
    private Context context;

    public MenuEditTopAdapter(Context context) {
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
            holder.title.setText(data.getName());
            holder.subTitle.setText(data.getDesc());

            // 图片
            ImageLoadUtil.load(context,holder.icon,data.getIcon());

            if (!flag) {
                // INVISIBLE keeps the image's space, so rows keep their size when edit mode
                // changes.
                holder.delIv.setVisibility(View.INVISIBLE);
            } else {
                holder.delIv.setVisibility(View.VISIBLE);
                // With no listener set, the delete image still shows in edit mode, but no handler
                // is attached here.
                if (mOnItemDelClickListener != null) {
                    holder.delIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the row's current position, which a drag changes without a rebind.
                            mOnItemDelClickListener.onClik(v, holder.getAdapterPosition());
                        }
                    });
                }
            }

        }
    }

    /**
     * Changes the list from getmDatas() in place. The move and the notify must describe the same
     * move, or the shown rows stop matching the data.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //数据移动
        getmDatas().add(toPosition, getmDatas().remove(fromPosition));
        // Example: moving from 0 to 2 in [A, B, C] removes A, which leaves [B, C], then inserts A
        // at index 2, giving [B, C, A]; notifyItemMoved(0, 2) animates that same single move.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        getmDatas().remove(position);
        // The item leaves the list before the notify, so the item count the RecyclerView reads
        // afterwards already excludes the row.
        notifyItemRemoved(position);
    }

    public void changeFlag(Boolean bool) {
        this.flag = bool;
        // A full rebind makes every row show or hide its delete image according to the new flag.
        notifyDataSetChanged();
    }

    /**
     * 添加删除角标监听
     */
    public void setOnItemDelClickListener(OnItemDelClickListener l) {
        this.mOnItemDelClickListener = l;
    }

    private class MyViewHolder extends Holder {
        TextView title;
        TextView subTitle;
        ImageView delIv;
        ImageView icon ;


        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_single);
            subTitle = (TextView) itemView.findViewById(R.id.tv_single_sub_title);
            delIv = (ImageView) itemView.findViewById(R.id.img_top);
           icon = (ImageView) itemView.findViewById(R.id.applet_icon);
        }
    }
}
