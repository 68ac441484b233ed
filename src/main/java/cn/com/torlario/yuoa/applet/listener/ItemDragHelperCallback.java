/*
 * Connects an ItemTouchHelper to a list adapter: rows can be dragged in four directions after a
 * long press. Each drag step and each swipe is forwarded as positions to the
 * ItemTouchHelperAdapter given to the constructor. That adapter must change its data and notify
 * the view in the same call, since this class only passes positions on. While a swipe is drawn the
 * row fades as it moves, and all other drawing uses the default.
 */
package cn.com.torlario.yuoa.applet.listener;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public ItemDragHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 通知拦截器需要拦截的拖动事件，不处理滑动
     *
     * @param recyclerView 控件
     * @param viewHolder   itemView的布局
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //针对gridLayoutManager，四个方向均可拖动
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT;
        // Swipe flags of 0 give no swipe direction to any row.
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * 调用adapter进行回调
     *
     * @param recyclerView    控件
     * @param source          原位置
     * @param target          目标位置
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //两个ViewHolder的位置交换
        mAdapter.onItemMove(source.getAdapterPosition(),target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
        // dragged view at its new position.
        return true;
    }

    /**
     * 当item被滑动的时候调用的回调
     *
     * @param viewHolder  被滑动的viewholder
     * @param swipeDir 滑动的方向
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        //左右滑动整个变透明
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float itemWidth = viewHolder.itemView.getWidth();
            // Example: on a 200-pixel row, dX of -50 gives alpha 1 - 50/200 = 0.75, and at a full
            // row width the row is fully transparent.
            float alpha = 1 - Math.abs(dX) / itemWidth;
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drag and idle states use the default translation drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * 是否可以被拖动
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // A drag starts on a long press of any row, with no separate drag handle.
        return true;
    }

    /**
     * 是否可以被滑动
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }
}
