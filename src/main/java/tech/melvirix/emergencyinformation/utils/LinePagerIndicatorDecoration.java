/*
 * Draws a row of short lines under a RecyclerView: a grey one for every item, then one in the
 * primary color. That line tracks the first visible item and moves by the fraction of it scrolled
 * off. getItemOffsets reserves indicatorHeight below each item, and onDrawOver draws the lines in
 * the middle of that strip.
 */
package tech.melvirix.emergencyinformation.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tech.melvirix.emergencyinformation.R;

/**
 * Draws one short line per page under a horizontal, page-snapping list and highlights the line
 * of the page in view, sliding it along while the user swipes.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private static final int INACTIVE_COLOR = 0x66000000;
    private final int indicatorHeight = (int) (DP * 16);
    private final float lineLength = DP * 16;
    private final float linePadding = DP * 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicatorDecoration() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DP * 2);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (count < 2) {
            return;
        }
        float step = lineLength + linePadding;
        // Centres the row, whose width is count lines plus count-1 gaps; e.g. 3 pages with 16dp
        // lines and 4dp gaps span 56dp.
        float startX = (parent.getWidth() - (step * count - linePadding)) / 2f;
        float y = parent.getHeight() - indicatorHeight / 2f;

        paint.setColor(INACTIVE_COLOR);
        for (int i = 0; i < count; i++) {
            c.drawLine(startX + i * step, y, startX + i * step + lineLength, y, paint);
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The layout manager must be a LinearLayoutManager for this cast.
        int active = layoutManager.findFirstVisibleItemPosition();
        View activeChild = layoutManager.findViewByPosition(active);
        // A missing or zero-width child leaves only the grey lines, and it keeps the division
        // below from being by zero.
        if (activeChild == null || activeChild.getWidth() == 0) {
            return;
        }
        // How far the next page has been swiped in, from 0 to 1.
        float progress = -activeChild.getLeft() / (float) activeChild.getWidth();
        // E.g. item 1 shifted a quarter of its width to the left gives progress 0.25, so the line
        // sits a quarter step past the second slot.
        float x = startX + (active + progress) * step;
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimary));
        c.drawLine(x, y, x + lineLength, y, paint);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this bottom inset, so its content stays clear of the lines.
        outRect.bottom = indicatorHeight;
    }
}
