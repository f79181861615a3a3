package com.lanrivio.pdfcreator.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrivio.pdfcreator.R;
import com.lanrivio.pdfcreator.utils.PDFUtil;
import com.lanrivio.pdfcreator.views.PDFBody;
import com.lanrivio.pdfcreator.views.PDFHeaderView;
import com.lanrivio.pdfcreator.views.basic.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF creator library (not served by any registry): lays a subclass's header and
 * body views out on A4 pages (a header on each page, the body elements flowing on), draws them,
 * writes the PDF file, shows the pages, and hands the file to onNextClicked when the user asks to
 * share it.
 */
public abstract class PDFCreatorActivity extends AppCompatActivity {
    private static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842, MARGIN = 30, SCALE = 2;
    private static final int UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private LinearLayout preview;
    private View next;
    private File savedPDFFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_creator);
        preview = findViewById(R.id.pdf_pages);
        next = findViewById(R.id.pdf_next);
        next.setOnClickListener(v -> onNextClicked(savedPDFFile));
    }

    protected abstract PDFHeaderView getHeaderView(int pageIndex);

    protected abstract PDFBody getBodyViews();

    protected abstract void onNextClicked(File savedPDFFile);

    /**
     * Writes fileName.pdf into the app's "pdf" folder and reports the file or the failure.
     */
    protected void createPDF(String fileName, PDFUtil.PDFUtilListener listener) {
        try {
            List<PDFView> body = getBodyViews().getChildViews();
            List<Bitmap> pages = new ArrayList<>();
            int next = 0;
            do {
                LinearLayout page = new LinearLayout(this);
                page.setOrientation(LinearLayout.VERTICAL);
                page.setBackgroundColor(Color.WHITE);
                page.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
                page.addView(getHeaderView(pages.size()).getView());
                int height = measure(page);
                // Body elements go on while the page holds them; one too tall for any page goes
                // alone and is cut at the page's foot.
                while (next < body.size()) {
                    View view = body.get(next).getView();
                    page.addView(view);
                    height += measure(view);
                    if (height > PAGE_HEIGHT && page.getChildCount() > 2) {
                        page.removeView(view);
                        break;
                    }
                    next++;
                }
                pages.add(draw(page));
            } while (next < body.size());

            File folder = new File(getFilesDir(), "pdf");
            folder.mkdirs();
            File file = new File(folder, fileName + ".pdf");
            PDFUtil.writePDF(pages, PAGE_WIDTH, PAGE_HEIGHT, file);
            savedPDFFile = file;
            for (Bitmap bitmap : pages) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                preview.addView(image);
            }
            this.next.setEnabled(true);
            listener.pdfGenerationSuccess(file);
        } catch (Exception e) {
            listener.pdfGenerationFailure(e);
        }
    }

    /**
     * Measures the page at the page's width, or one of its elements at the width inside the
     * margins, and gives the height it takes.
     */
    private static int measure(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(PAGE_WIDTH, View.MeasureSpec.EXACTLY), UNSPECIFIED);
            return view.getMeasuredHeight();
        }
        int margins = params instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) params).topMargin + ((ViewGroup.MarginLayoutParams) params).bottomMargin : 0;
        view.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(PAGE_WIDTH, View.MeasureSpec.EXACTLY),
                2 * MARGIN, params.width), ViewGroup.getChildMeasureSpec(UNSPECIFIED, 0, params.height));
        return view.getMeasuredHeight() + margins;
    }

    private static Bitmap draw(View page) {
        page.layout(0, 0, PAGE_WIDTH, measure(page));
        Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH * SCALE, PAGE_HEIGHT * SCALE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(SCALE, SCALE);
        page.draw(canvas);
        return bitmap;
    }
}
