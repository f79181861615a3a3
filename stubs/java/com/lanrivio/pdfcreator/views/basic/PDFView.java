package com.lanrivio.pdfcreator.views.basic;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.io.Serializable;

/**
 * Stand-in for the PDF creator library (not served by any registry): one element of a PDF page,
 * a wrapper around the Android view that is drawn onto the page.
 */
public class PDFView implements Serializable {
    private transient View view;

    public PDFView(Context context) {
    }

    public PDFView setView(View view) {
        this.view = view;
        return this;
    }

    public View getView() {
        return view;
    }

    public PDFView setLayout(LinearLayout.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        return this;
    }
}
