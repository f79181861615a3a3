package com.lanrivio.pdfcreator.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrivio.pdfcreator.views.basic.PDFTextView;
import com.lanrivio.pdfcreator.views.basic.PDFView;

/**
 * Stand-in for the PDF creator library (not served by any registry): table rows whose cells share
 * the page width equally.
 */
public class PDFTableView {

    public static class PDFTableRowView extends PDFView {

        public PDFTableRowView(Context context) {
            super(context);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            setView(row);
        }

        /**
         * Puts the cell into the column named by the key; a second cell for the same key replaces
         * the first.
         */
        public PDFTableRowView addToRow(PDFTextView cell, String columnKey) {
            LinearLayout row = (LinearLayout) getView();
            View old = row.findViewWithTag(columnKey);
            if (old != null) row.removeView(old);
            View view = cell.getView();
            view.setTag(columnKey);
            row.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return this;
        }
    }
}
