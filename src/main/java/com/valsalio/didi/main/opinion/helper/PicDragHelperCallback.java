package com.valsalio.didi.main.opinion.helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.main.opinion.adapter.PostPicAdapter;

/**
 * Lets the pictures of a PostPicAdapter be dragged after a long press: dropped on another picture
 * it takes that place, dropped on the delete area it is removed. The dragged picture is drawn at
 * setScale and setAlpha. The DragListener hears when a drag starts, when the picture comes over or
 * leaves the delete area, and when the drag ends.
 */
public class PicDragHelperCallback extends ItemTouchHelper.Callback {

    public interface DragListener {
        void onDragStart();

        /**
         * @param isInside the picture was let go over the delete area and removed
         */
        void onDragFinish(boolean isInside);

        /**
         * @param isInside the picture is over the delete area
         * @param isIdle   the picture has been let go; it is not being dragged any more
         */
        void onDragAreaChange(boolean isInside, boolean isIdle);
    }

    private PostPicAdapter adapter;
    private View deleteArea;
    private float scale = 1.0f;
    private float alpha = 1.0f;
    private DragListener dragListener;
    // The dragged picture is over the delete area.
    private boolean inside;
    // It was let go there, so it goes when the drag is cleared.
    private boolean dropped;

    public PicDragHelperCallback(PostPicAdapter adapter, View deleteArea) {
        this.adapter = adapter;
        this.deleteArea = deleteArea;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!adapter.isPic(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                               @NonNull RecyclerView.ViewHolder target) {
        return adapter.isPic(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (!adapter.isPic(from) || !adapter.isPic(to)) {
            return false;
        }
        adapter.move(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // No swipe flags are given, so nothing is swiped.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            inside = false;
            dropped = false;
            viewHolder.itemView.setScaleX(scale);
            viewHolder.itemView.setScaleY(scale);
            viewHolder.itemView.setAlpha(alpha);
            if (dragListener != null) {
                dragListener.onDragStart();
            }
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // Let go: over the delete area or not.
            dropped = inside;
            if (dragListener != null) {
                dragListener.onDragAreaChange(inside, true);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || !isCurrentlyActive) {
            return;
        }
        boolean over = isOverDeleteArea(viewHolder.itemView);
        if (over != inside) {
            inside = over;
            if (dragListener != null) {
                dragListener.onDragAreaChange(inside, false);
            }
        }
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // A picture let go over the delete area does not fly back to its place first.
        return inside ? 0 : super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        viewHolder.itemView.setAlpha(1.0f);
        boolean removed = false;
        int position = viewHolder.getAdapterPosition();
        if (dropped && adapter.isPic(position)) {
            adapter.remove(position);
            removed = true;
        }
        inside = false;
        dropped = false;
        if (dragListener != null) {
            dragListener.onDragFinish(removed);
        }
    }

    /**
     * Whether the dragged view, where it is drawn now, overlaps the shown delete area on screen.
     */
    private boolean isOverDeleteArea(View itemView) {
        if (deleteArea == null || deleteArea.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] item = new int[2];
        int[] area = new int[2];
        itemView.getLocationOnScreen(item);
        deleteArea.getLocationOnScreen(area);
        Rect itemRect = new Rect(item[0], item[1],
                item[0] + (int) (itemView.getWidth() * itemView.getScaleX()),
                item[1] + (int) (itemView.getHeight() * itemView.getScaleY()));
        Rect areaRect = new Rect(area[0], area[1], area[0] + deleteArea.getWidth(), area[1] + deleteArea.getHeight());
        return Rect.intersects(itemRect, areaRect);
    }
}
