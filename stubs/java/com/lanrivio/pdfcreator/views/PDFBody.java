package com.lanrivio.pdfcreator.views;

import com.lanrivio.pdfcreator.views.basic.PDFView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF creator library (not served by any registry): the document's elements in
 * reading order; the creator spreads them over as many pages as they need.
 */
public class PDFBody {
    private final List<PDFView> views = new ArrayList<>();

    public PDFBody addView(PDFView view) {
        views.add(view);
        return this;
    }

    public List<PDFView> getChildViews() {
        return views;
    }
}
