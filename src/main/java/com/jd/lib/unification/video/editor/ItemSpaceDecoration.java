/*
 * Adds `space` on the left of the item at position 0 and on the right of the item at position
 * count - 1, and nothing elsewhere.
 */
package com.jd.lib.unification.video.editor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// 第一项左边、最后一项右边留白
final class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space, count;

    ItemSpaceDecoration(int space, int count) {
        this.space = space;
        this.count = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // count is fixed at construction, so the right space lands on the last item only while the
        // adapter still holds count items. A view being removed reports NO_POSITION (-1), which
        // matches neither case.
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? space : 0;
        outRect.right = position == count - 1 ? space : 0;
    }
}
