package com.lanrivio.pdfcreator.views.basic;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the PDF creator library (not served by any registry): elements side by side in one
 * row, each with its own layout parameters.
 */
public class PDFHorizontalView extends PDFView {

    public PDFHorizontalView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        setView(row);
    }

    public PDFHorizontalView addView(PDFView view) {
        ((LinearLayout) getView()).addView(view.getView());
        return this;
    }
}
