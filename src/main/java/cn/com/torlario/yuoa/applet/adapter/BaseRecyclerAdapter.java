/*
 * Adapts a list owned by the caller to a RecyclerView. Subclasses build holders in onCreate and
 * fill them in onBind. This class keeps the list, reports its size and wires each bound row's tap
 * to the item listener. addDatas keeps the given list by reference and redraws every row, so later
 * edits the caller makes to that list show after a notify call. The tap handler looks up the row's
 * position when the tap happens, so a row that moved after binding still reports its current item.
 */
package cn.com.torlario.yuoa.applet.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a caller's list: addDatas shows that very list (later changes to it show
 * after a notify), and a tap on a row goes to the item listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

    private List<T> mDatas = new ArrayList<>();
    private OnItemClickListener<T> listener;

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int realPosition, T data);

    /**
     * A null list becomes an empty one, so getItemCount and get never see null.
     */
    public void addDatas(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final T data = mDatas.get(position);
        onBind(holder, position, data);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row was bound. NO_POSITION,
            // which a row has while it is being removed or before it is laid out, skips the
            // callback.
            int current = holder.getAdapterPosition();
            if (listener != null && current != RecyclerView.NO_POSITION) {
                listener.onItemClick(current, mDatas.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
