// Stand-in for the grid view of the DynamicGrid library (org.askerov.dynamicgid), a drag-and-drop
// grid that no registry serves: a long press on an item that may move starts the edit mode and
// drags the item, which takes the place of each item it is dragged over, until it is dropped.
// Only the members the app calls.
package org.askerov.dynamicgid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items (of a BaseDynamicGridAdapter) are reordered by dragging. A long press on an
 * item the adapter lets move starts the edit mode and the drag: the item's cell is left empty and
 * a picture of it follows the finger; each time the finger is over another cell that may take it,
 * the adapter moves the item there (reorderItems). Lifting the finger drops it. The edit mode
 * lasts until stopEditMode. The drop listener hears the drag start, each move of the finger and
 * the drop.
 */
public class DynamicGridView extends GridView {

    /**
     * Hears a drag: this library's one listener tells the drag's start and each move of the finger
     * as well as the drop.
     */
    public interface OnDropListener {
        void onActionDrop();

        /**
         * The library's OnDropListener declares only onActionDrop; it reports a drag's start and
         * moves through a separate OnDragListener, whose methods take positions rather than a
         * MotionEvent.
         */
        void onDragStarted();

        void onDragMoved(MotionEvent event);
    }

    private boolean editMode;
    private boolean dragging;
    /**
     * Where the dragged item is now.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * The cell left empty for the dragged item.
     */
    private View hiddenView;
    private BitmapDrawable hoverPicture;
    private float touchOffsetX;
    private float touchOffsetY;
    private float lastX;
    private float lastY;
    private OnDropListener onDropListener;
    private OnItemLongClickListener userLongClickListener;

    public DynamicGridView(Context context) {
        super(context);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = userLongClickListener != null && userLongClickListener.onItemLongClick(parent, view, position, id);
                if (getAdapter() instanceof BaseDynamicGridAdapter && ((BaseDynamicGridAdapter) getAdapter()).canReorder(position)) {
                    startEditMode(position);
                    return true;
                }
                return handled;
            }
        });
    }

    /**
     * The listener hears the long press first; the drag starts after it.
     */
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        userLongClickListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        onDropListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Starts the edit mode and drags the item at the position, from where the finger last touched
     * the grid.
     */
    public void startEditMode(int position) {
        // Cells don't wobble in edit mode here, whereas the library by default sets them wobbling
        // when edit mode starts.
        editMode = true;
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        dragging = true;
        dragPosition = position;
        touchOffsetX = lastX - cell.getLeft();
        touchOffsetY = lastY - cell.getTop();
        if (cell.getWidth() > 0 && cell.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(picture));
            hoverPicture = new BitmapDrawable(getResources(), picture);
            hoverPicture.setAlpha(200);
            hoverPicture.setBounds(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        }
        hideCell(cell);
        if (onDropListener != null) {
            onDropListener.onDragStarted();
        }
        invalidate();
    }

    /**
     * Ends the edit mode: every cell is shown as the adapter makes it.
     */
    public void stopEditMode() {
        editMode = false;
        endDrag();
        invalidateViews();
    }

    private void hideCell(View cell) {
        if (hiddenView != null && hiddenView != cell) {
            hiddenView.setVisibility(VISIBLE);
        }
        hiddenView = cell;
        cell.setVisibility(INVISIBLE);
    }

    private void endDrag() {
        dragging = false;
        dragPosition = INVALID_POSITION;
        hoverPicture = null;
        if (hiddenView != null) {
            hiddenView.setVisibility(VISIBLE);
            hiddenView = null;
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (hoverPicture != null) {
                    int left = (int) (event.getX() - touchOffsetX);
                    int top = (int) (event.getY() - touchOffsetY);
                    hoverPicture.setBounds(left, top, left + hoverPicture.getBounds().width(), top + hoverPicture.getBounds().height());
                }
                if (onDropListener != null) {
                    onDropListener.onDragMoved(event);
                }
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
                if (target != INVALID_POSITION && target != dragPosition && adapter.canReorder(target)) {
                    // The items move at once, with no animation of the cells and no scrolling as
                    // the finger nears the grid's top or bottom, unlike the library, which
                    // animates each swap and scrolls at the edges.
                    adapter.reorderItems(dragPosition, target);
                    dragPosition = target;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The cell of the dragged item stays empty as the items move.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragging) {
            View cell = getChildAt(dragPosition - getFirstVisiblePosition());
            if (cell != null) {
                hideCell(cell);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverPicture != null) {
            hoverPicture.draw(canvas);
        }
    }
}
