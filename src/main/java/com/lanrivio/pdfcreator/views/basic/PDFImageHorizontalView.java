/*
 * Wraps an inflated layout holding one ImageView as a PDFView, sized as a square whose side is a
 * fixed fraction of a given width. The constructor inflates the layout, sizes it and hands it to
 * the parent through setView. The setters put a bitmap, a drawable resource or a scale type onto
 * that single image, and each returns this so calls can be chained while building a page.
 */
package com.lanrivio.pdfcreator.views.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.lanrivio.pdfcreator.R;

import java.io.Serializable;

public class PDFImageHorizontalView extends PDFView implements Serializable {

    private final ImageView ivProfileDefaultImage;
    private final Context context;

    public PDFImageHorizontalView(Context context, int width) {
        super(context);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = inflater.inflate(R.layout.overlapped_view, null);
        ivProfileDefaultImage = (ImageView) view.findViewById(R.id.iv_profile_default_image);

        // Both sides are 20% of the given width, truncated to int; for example, a width of 595
        // gives a square of 119 by 119 px.
        params.width = params.height = (int) (width * 0.2f);
        view.setLayoutParams(params);
        super.setView(view);
    }

    public PDFImageHorizontalView setImageBitmap(Bitmap bitmap) {
        ivProfileDefaultImage.setImageBitmap(bitmap);

        return this;
    }

    /**
     * Glide loads the drawable asynchronously with the stored context, so the image can appear
     * after this method has returned.
     */
    public PDFImageHorizontalView setImageResource(@DrawableRes int drawable) {
        Glide
                .with(context)
                .load(drawable)
                .into(ivProfileDefaultImage);

        return this;
    }

    public PDFImageHorizontalView setImageScale(ImageView.ScaleType scaleType) {
        ivProfileDefaultImage.setScaleType(scaleType);

        return this;
    }

    /**
     * Narrows the return type so a layout change can sit in the middle of a chain of this class's
     * setters.
     */
    @Override
    public PDFImageHorizontalView setLayout(LinearLayout.LayoutParams layout) {
        super.setLayout(layout);

        return this;
    }
}
