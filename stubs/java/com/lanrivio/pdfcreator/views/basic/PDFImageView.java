package com.lanrivio.pdfcreator.views.basic;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the PDF creator library (not served by any registry): an image on the page.
 */
public class PDFImageView extends PDFView {

    public PDFImageView(Context context) {
        super(context);
        setView(new ImageView(context));
    }

    public PDFImageView setImageScale(ImageView.ScaleType scaleType) {
        ((ImageView) getView()).setScaleType(scaleType);
        return this;
    }

    public PDFImageView setImageResource(int resId) {
        ((ImageView) getView()).setImageResource(resId);
        return this;
    }
}
