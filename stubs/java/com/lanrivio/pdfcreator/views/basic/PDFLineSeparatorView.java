package com.lanrivio.pdfcreator.views.basic;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the PDF creator library (not served by any registry): a thin full-width band, a
 * rule or, in white, a gap.
 */
public class PDFLineSeparatorView extends PDFView {

    public PDFLineSeparatorView(Context context) {
        super(context);
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4));
        setView(line);
    }

    public PDFLineSeparatorView setBackgroundColor(int color) {
        getView().setBackgroundColor(color);
        return this;
    }
}
