// Stand-in for the maker's com.xh.common library class com.xh.common.itemdecoration.GridDividerItemDecoration:
// lines of dividerWidth pixels in one colour right of and below the cells of a grid (not at its edges).
package com.xh.common.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerWidth;
    private final Paint paint = new Paint();

    public GridDividerItemDecoration(int dividerWidth, int color) {
        this.dividerWidth = dividerWidth;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spans = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        boolean lastColumn = position % spans == spans - 1;
        boolean lastRow = position / spans == (state.getItemCount() - 1) / spans;
        outRect.set(0, 0, lastColumn ? 0 : dividerWidth, lastRow ? 0 : dividerWidth);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            int right = child.getRight();
            int bottom = child.getBottom();
            c.drawRect(right, child.getTop(), right + offsets.right, bottom, paint);
            c.drawRect(child.getLeft(), bottom, right, bottom + offsets.bottom, paint);
        }
    }
}
