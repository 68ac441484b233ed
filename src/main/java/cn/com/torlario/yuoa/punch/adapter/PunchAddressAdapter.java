/*
 * Shows a list of PunchAddress items as radio-style rows in a RecyclerView and tracks which one
 * the user picks. Binding fills each row with its title, address and time range. A row click
 * clears every item's checked flag, checks the clicked item, stores its index and rebinds the
 * whole list. The last row doubles as a free-text option: its remark field and character counter
 * appear only while it is checked. The last row's field is kept so getReMarkStr can read it later,
 * and callers read the choice through getSelectPos.
 */
package cn.com.torlario.yuoa.punch.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.punch.bean.PunchAddress;

import java.util.ArrayList;
import java.util.List;

public class PunchAddressAdapter extends RecyclerView.Adapter<PunchAddressAdapter.MyViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list without copying it, so
     * checked flags set on clicks are written into the caller's PunchAddress objects.
     */
    private List<PunchAddress> mData = new ArrayList<>();
    private PunchAddressAdapter.OnItemChildClickListener onItemChildClickListener;
    private Context context;
    /**
     * Stays -1 until the first row click; checked flags already set in the data do not change it.
     */
    private int selectPos = -1;
    /**
     * Set when the last row is bound, so it holds the remark field of the last row.
     */
    private EditText viewReMark;

    public PunchAddressAdapter(Context context, List<PunchAddress> mData) {
        this.context = context;
        this.mData = mData;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_punch_address, parent, false);
        return new PunchAddressAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PunchAddressAdapter.MyViewHolder holder, int position) {
        if (holder instanceof PunchAddressAdapter.MyViewHolder) {
            PunchAddress pi = mData.get(position);
            holder.viewTitle.setText(pi.getTittle());
            holder.viewAddress.setText(pi.getAddress());
            boolean checked = mData.get(position).isChecked();
            if (checked) {
                holder.imgView.setImageResource(R.drawable.radio2_s);
            } else {
                holder. imgView.setImageResource(R.drawable.radio1_n);
            }
            // The remark box belongs only to the last row, and only while that row is checked; its
            // time text is then blanked. With three rows, checking row 2 shows the box, and
            // checking row 0 hides it again on the rebind.
            if (checked && position == getItemCount() -1) {
                holder.viewReMark.setVisibility(View.VISIBLE);
                holder.sizeNum.setVisibility(View.VISIBLE);
                holder.viewTime.setText("");
            } else {
                holder.viewReMark.setVisibility(View.GONE);
                holder.sizeNum.setVisibility(View.GONE);
                holder.viewTime.setText(pi.getTimeRange());
                holder.viewTime.setVisibility(View.VISIBLE);
            }
            if (position == getItemCount() - 1) {
                viewReMark = holder.viewReMark;
            }
            // The handler captures the bound position, and the listener is told before the checked
            // flags change.
            holder.itemView.setOnClickListener(v -> {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemClick(holder.itemView, position);
                }
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setChecked(false);
                }
                mData.get(position).setChecked(true);
                selectPos = position;
                // A full rebind is needed because the previously checked row, wherever it is, must
                // redraw its radio icon and hide its remark box.
                notifyDataSetChanged();
            });
        }
    }


    /**
     * Called once per holder from its constructor, so each remark field gets exactly one watcher;
     * it shows the current length over 50, so 12 characters give "12/50".
     */
    private void setLinster(EditText editText, TextView tvSize) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = editText.getText().length();
                tvSize.setText(len +"/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Returns "" when the last row has not been bound yet; otherwise returns the text with surrounding
     * whitespace removed.
     */
    public String getReMarkStr() {
        if (viewReMark != null) {
            return viewReMark.getText().toString().trim();
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position, and the last row's holder is never bound to another row.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView viewTitle;
        TextView viewAddress;
        TextView viewTime;

        EditText viewReMark;

        TextView sizeNum;
        ImageView imgView;

        public MyViewHolder(View inflate) {
            super(inflate);
            viewTitle = inflate.findViewById(R.id.tv_tilte);
            viewAddress = inflate.findViewById(R.id.tv_address);
            viewTime = inflate.findViewById(R.id.tv_time);

            viewReMark = inflate.findViewById(R.id.et_remark);
            imgView = inflate.findViewById(R.id.imgCheckBox);
            sizeNum = inflate.findViewById(R.id.tv_size_num);
            setLinster(viewReMark, sizeNum);
        }
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    public interface OnItemChildClickListener {
        void onItemClick(View view, int position);
    }

    public int getSelectPos() {
        return selectPos;
    }
}
