package com.lanrivio.pdfcreator.views.basic;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the PDF creator library (not served by any registry): a line or paragraph of text
 * in one of the page's text sizes, black unless coloured.
 */
public class PDFTextView extends PDFView {

    /** Text sizes in page points. */
    public enum PDF_TEXT_SIZE {
        H1(20), H2(17), H3(14), P(11), P1(12), SMALL(9);

        final int points;

        PDF_TEXT_SIZE(int points) {
            this.points = points;
        }
    }

    public PDFTextView(Context context, PDF_TEXT_SIZE size) {
        super(context);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.points);
        textView.setTextColor(Color.BLACK);
        setView(textView);
    }

    public PDFTextView setText(CharSequence text) {
        getView().setText(text);
        return this;
    }

    public PDFTextView setTextColor(int color) {
        getView().setTextColor(color);
        return this;
    }

    @Override
    public TextView getView() {
        return (TextView) super.getView();
    }
}
