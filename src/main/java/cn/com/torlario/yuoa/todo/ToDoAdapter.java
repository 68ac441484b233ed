/*
 * Renders the flat to-do list as two row kinds chosen by each item's menuType: type 0 becomes a
 * title row, and any other value becomes a clickable sub-title row with a count badge. The adapter
 * holds the caller's list by reference, so the owner changes that list in place and then calls
 * notifyDataSetChanged to redraw. getItemViewType picks the kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the text and sends clicks to the listener set
 * through setOnItemClickListener.
 */
package cn.com.torlario.yuoa.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;

import java.util.ArrayList;
import java.util.List;

public class ToDoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any code other
     * than ITEM_TYPE_TITLE gets the sub-title layout.
     */
    private final int ITEM_TYPE_TITLE = 2, ITEM_TYPE_SUB_TITLE = 3;

    private List<ToDoBean> mData = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mListener;


    public ToDoAdapter(Context context, List<ToDoBean> list) {
        this.mContext = context;
        // Replaces the empty default list with the caller's own instance, so both sides see the
        // same contents.
        this.mData = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_TITLE) {
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_todo1, parent, false);
            return new MyViewHolder1(parentView);
        } else {
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_todo2, parent, false);
            return new MyViewHolder2(parentView);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder1) {
            MyViewHolder1 myViewHolder1 = (MyViewHolder1) holder;
            myViewHolder1.text.setText(mData.get(position).getMenuName());
        } else if (holder instanceof MyViewHolder2) {
            MyViewHolder2 myViewHolder2 = (MyViewHolder2) holder;
            myViewHolder2.text.setText(mData.get(position).getMenuName());
            // TextUtils.isEmpty treats null and "" alike; for example "4" shows the badge as 4,
            // while "" hides it with INVISIBLE, which keeps its layout space.
            if (!TextUtils.isEmpty(mData.get(position).getTodoNum())){
                myViewHolder2.todoMum.setText(""+mData.get(position).getTodoNum());
                myViewHolder2.todoMum.setVisibility(View.VISIBLE);
            }else {
                myViewHolder2.todoMum.setVisibility(View.INVISIBLE);
            }
            // Only sub-title rows get a click handler; the position captured here is refreshed
            // whenever the row is rebound, as happens on a full data change.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, mData.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {

        // menuType 0 marks a group title, and any other value, such as the 1 given to children, is
        // a sub-title.
        if (mData.get(position).getMenuType() == 0) {
            return ITEM_TYPE_TITLE;
        } else {
            return ITEM_TYPE_SUB_TITLE;
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int pos, T data);
    }

    public static class MyViewHolder2 extends RecyclerView.ViewHolder {
        TextView text, todoMum;
        View view;

        public MyViewHolder2(View view) {
            super(view);
            this.view = view;
            text = view.findViewById(R.id.tilte);
            todoMum = view.findViewById(R.id.todo_num);
        }


    }

    public static class MyViewHolder1 extends RecyclerView.ViewHolder {
        TextView text;

        public MyViewHolder1(View view) {
            super(view);
            text = view.findViewById(R.id.tilte);
        }
    }
}
