package com.lanrivio.pdfcreator.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.lanrivio.pdfcreator.views.basic.PDFView;

/**
 * Stand-in for the PDF creator library (not served by any registry): the elements stacked at the
 * top of one page.
 */
public class PDFHeaderView extends PDFView {

    public PDFHeaderView(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        setView(column);
    }

    public PDFHeaderView addView(PDFView view) {
        ((LinearLayout) getView()).addView(view.getView());
        return this;
    }
}
