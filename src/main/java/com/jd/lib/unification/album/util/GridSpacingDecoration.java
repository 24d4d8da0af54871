/*
 * Gives every grid item the same inset on all four sides.
 */
package com.jd.lib.unification.album.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// 网格四周等距留白
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int half;

    public GridSpacingDecoration(int spacing) {
        // Each item gets half the spacing per side, so two neighbours together make the full gap.
        // Odd values lose a pixel: 5 gives 2 per side and a 4 px gap.
        half = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
