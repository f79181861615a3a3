/*
 * Builds a PDF listing a profile's insurance records and then offers it for sharing. onCreate
 * reads the profile name and details from the launching intent and starts generation with a file
 * name built from that name, the current time and the record type. getHeaderView supplies a
 * per-page header, and getBodyViews supplies the content: the profile text, then seven label/value
 * rows for each record loaded from GenericDataSource. getDataTitle and getData take the same row
 * index, so a label and its value always share a row. onNextClicked shares the saved file through
 * a FileProvider URI.
 */
package tech.melvirix.emergencyinformation.ui.pdf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanrivio.pdfcreator.activity.PDFCreatorActivity;
import com.lanrivio.pdfcreator.utils.PDFUtil;
import com.lanrivio.pdfcreator.views.PDFBody;
import com.lanrivio.pdfcreator.views.PDFHeaderView;
import com.lanrivio.pdfcreator.views.PDFTableView;
import com.lanrivio.pdfcreator.views.basic.PDFHorizontalView;
import com.lanrivio.pdfcreator.views.basic.PDFImageView;
import com.lanrivio.pdfcreator.views.basic.PDFLineSeparatorView;
import com.lanrivio.pdfcreator.views.basic.PDFTextView;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.model.Generic;

/**
 * Subclass of the library's PDF activity. The name and details fields are filled in onCreate
 * before createPDF is called, and they are read later when the body views are built.
 */
public class InsurancePdfActivity extends PDFCreatorActivity {

    private GenericDataSource dataSource;
    /**
     * Used three ways: as the suffix of the PDF file name, as the tag for the data source query,
     * and as the heading above the record table.
     */
    private String type = "Insurance";
    private String name, details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data source must be ready before createPDF, because building the body reads records
        // from it.
        dataSource = GenericDataSource.getInstance(this);

        // The name and details extras are stored in fields before createPDF runs, so getBodyViews
        // can print them.
        Intent intent = getIntent();
        name = intent.getStringExtra("profileName");
        details = intent.getStringExtra("profileDetails");

        // Produces a file name such as "My Card" becoming "My_Card_1700000000000_Insurance". Only
        // plain spaces are replaced, so tabs or other characters in the name stay as they are. The
        // millisecond timestamp keeps repeated exports of the same profile from sharing a name.
        createPDF(name.replaceAll(" ","_") + "_" + System.currentTimeMillis() + "_" + type, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // Only a short toast is shown here. Sharing is left to onNextClicked.
                Toast.makeText(InsurancePdfActivity.this, "PDF Created", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void pdfGenerationFailure(Exception exception) {
                Toast.makeText(InsurancePdfActivity.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageIndex) {
        // A new header is built for each page, because the page number differs from page to page.
        PDFHeaderView headerView = new PDFHeaderView(getApplicationContext());
        PDFHorizontalView horizontalView = new PDFHorizontalView(getApplicationContext());
        // Two white separators act as blank spacing above the logo row.
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        PDFImageView imageView = new PDFImageView(getApplicationContext());
        // Fixed 70 by 70 size with weight 0, so the logo never stretches. Together with the 10
        // left and right margins it takes a constant width.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(70, 70, 0);
        imageView.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.mipmap.ic_launcher);
        imageLayoutParams.setMargins(10, 0, 10, 0);
        imageView.setLayout(imageLayoutParams);
        horizontalView.addView(imageView);
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H1);
        SpannableString str=new SpannableString(getString(R.string.in_case));
        // Applies black to the whole string, from index 0 to its length.
        str.setSpan(new ForegroundColorSpan(Color.BLACK),0,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(str);
        // Width 0 with weight 1 lets the title take all the width left between the fixed-size logo
        // and the wrap-content page number.
        LinearLayout.LayoutParams pdfTextViewLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1
        );
        pdfTextView.setLayout(pdfTextViewLayoutParams);
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        horizontalView.addView(pdfTextView);
        PDFTextView pdfPageNumberView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageIndex is zero-based, so the first page (index 0) is labelled "Page: 1".
        pdfPageNumberView.setText(String.format(Locale.getDefault(), "Page: %d", pageIndex + 1));
        LinearLayout.LayoutParams pdfPageNumberTextViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f
        );
        pdfPageNumberView.setLayout(pdfPageNumberTextViewLayoutParams);
        pdfPageNumberView.getView().setGravity(Gravity.BOTTOM);
        horizontalView.addView(pdfPageNumberView);
        headerView.addView(horizontalView);
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        // A tinted rule between two white spacers marks the bottom edge of the header.
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.parseColor("#51000000")));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        return headerView;
    }

    @Override
    protected PDFBody getBodyViews() {
        PDFBody pdfBody = new PDFBody();

        PDFTextView pdfProfileNameText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfProfileNameText.setText(name);
        pdfBody.addView(pdfProfileNameText);

        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        PDFTextView pdfProfileDetailsText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P1);
        pdfProfileDetailsText.setText(details);
        pdfBody.addView(pdfProfileDetailsText);
        // Column keys passed to addToRow. Key "1" is the label column and key "2" is the value
        // column. The headerTitle entries line up with them by position.
        String[] header = {"1", "2"};
        String[] headerTitle = {getString(R.string.title), "Content"};
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        PDFTextView pdfTextViewH1 = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H1);
        pdfTextViewH1.setText(type);
        pdfBody.addView(pdfTextViewH1);

        // Builds the heading row for the table, with one H3 cell per headerTitle entry.
        PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (int j = 0; j < headerTitle.length; j++) {
            PDFTextView title = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            title.setText(headerTitle[j]);
            // For j = 0 and j = 1 this gives keys "1" and "2", the same keys the data rows use.
            row.addToRow(title, "" + (j + 1));
        }
        pdfBody.addView(row);

        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        // Any exception while loading or laying out records is logged and skipped. The body still
        // receives the footer, so the PDF is produced even without records.
        try {
            List<Generic> generics = dataSource.getDataWithTag(type, "");
            for (int i = 0; i < generics.size(); i++) {
                // The count of 7 matches cases 0 to 6 in getDataTitle and getData. A larger count
                // would print "N/A" labels and values unless both switches gain new cases.
                for (int x = 0; x < 7; x++) {
                    row = new PDFTableView.PDFTableRowView(getApplicationContext());
                    for (int v = 0; v < header.length; v++) {
                        PDFTextView title = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                        // Cells under key "1" get the red label text for row x. All other keys get
                        // the record's value for the same row x.
                        if (header[v].equals("1")) {
                            title.setText(getDataTitle(x) + " : ");
                            title.setTextColor(Color.RED);
                        } else {
                            title.setText(getData(x, generics.get(i)));
                        }
                        row.addToRow(title, header[v]);
                    }
                    pdfBody.addView(row);
                }
                // A tinted separator closes each record, so consecutive records stay visually
                // apart.
                pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.parseColor("#51000000")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        PDFTextView pdfTextViewH3 = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // Footer text with an HTML link. It is set on the underlying view so the Spanned markup is
        // kept.
        Spanned spanned = Html.fromHtml("Created By <a href='https://play.google.com/store/apps/details?id=tech.melvirix.emergencyinformation'>ICE - In Case of Emergency : Medical Contact Card</a> - Example Studio");
        pdfTextViewH3.getView().setText(spanned);
        pdfBody.addView(pdfTextViewH3);
        return pdfBody;
    }

    /**
     * Maps row index 0 to 6 to a string resource label. Any other index returns "N/A".
     */
    private String getDataTitle(int x) {
        switch (x) {
            case 0:
                return getString(R.string.type);
            case 1:
                return getString(R.string.carrier);
            case 2:
                return getString(R.string.member_name);
            case 3:
                return getString(R.string.member_id);
            case 4:
                return getString(R.string.group_id);
            case 5:
                return getString(R.string.phone_number);
            case 6:
                return getString(R.string.notes);
            default:
                return "N/A";
        }
    }

    /**
     * Picks the Generic field for row index x, in the same order as getDataTitle. A null or empty
     * field becomes "N/A", so a record with no carrier shows "N/A" on its carrier row.
     */
    private String getData(int x, Generic generic) {
        String res;
        switch (x) {
            case 0:
                res = generic.getInsuranceType();
                break;
            case 1:
                res = generic.getInsuranceCarrier();
                break;
            case 2:
                res = generic.getInsuranceMemberName();
                break;
            case 3:
                res = generic.getInsuranceMemberID();
                break;
            case 4:
                res = generic.getInsuranceGroupId();
                break;
            case 5:
                res = generic.getInsurancePhone();
                break;
            case 6:
                res = generic.getInsuranceNote();
                break;
            default:
                res = "N/A";
        }
        return res != null && !res.isEmpty() ? res : "N/A";
    }

    @Override
    protected void onNextClicked(File savedPdfFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
        // authority (package name plus ".fileprovider") is configured to cover the file's
        // directory.
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".fileprovider", savedPdfFile);
        // The MIME type is guessed from the file extension and can be null if the extension is not
        // recognized.
        String mimeType = URLConnection.guessContentTypeFromName(savedPdfFile.getName());
        shareIntent.setDataAndType(fileUri, mimeType);

        // Without this read grant, the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Wrapping the intent in a chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(shareIntent, "Share File"));
    }
}
