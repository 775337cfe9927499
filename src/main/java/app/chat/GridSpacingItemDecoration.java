/*
 * Sets item offsets for a grid RecyclerView so that items keep equal widths with a gap between
 * columns and rows, but none at the outer edges. Each item's column comes from its adapter
 * position modulo spanCount, and isFirstColumn carries state from one getItemOffsets call to the
 * next, so middle-column offsets depend on the calls arriving in position order.
 */
package app.chat;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean isFirstColumn = false;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        float calculatedWidth = parent.getWidth() - ((float) spacing * (spanCount - 1));
        float itemWidth = calculatedWidth / spanCount;
        int itemWidthPx = (int) itemWidth;
        // difference between an equal share of the width and the item width left after spacing
        int xToPixel = parent.getWidth() / spanCount - itemWidthPx;

        int position = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewAdapterPosition(); // item position

        // Only the first row has no top gap; every later row gets spacing above it.
        if(position < spanCount) outRect.top = 0;
        else outRect.top = spacing;

        if (position % spanCount == 0) { // left column
            outRect.left = 0;
            outRect.right = xToPixel;

            isFirstColumn = true;

        } else if ((position + 1) % spanCount == 0) { // right column
            outRect.right = 0;
            isFirstColumn = false;

            outRect.left = xToPixel;

        } else {
            if (isFirstColumn) {
                outRect.left = spacing - xToPixel;
                isFirstColumn = false;

                if ((position + 2) % spanCount == 0) {
                    outRect.right = spacing - xToPixel;

                } else {
                    outRect.right = spacing / 2;
                }

            } else {
                if ((position + 2) % spanCount == 0) {
                    outRect.left = spacing / 2;
                    outRect.right = spacing - xToPixel;
                    isFirstColumn = false;

                } else {
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                    isFirstColumn = false;
                }
            }
        }
        outRect.bottom = 0; //ignore bottom decoration
    }

}
