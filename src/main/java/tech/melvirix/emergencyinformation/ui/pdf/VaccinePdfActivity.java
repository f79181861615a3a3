/*
 * Builds a PDF of the "Vaccine" records of one profile and offers it for sharing. onCreate takes
 * the profile name and details from intent extras and calls createPDF with a timestamped name and
 * a toast-only listener. getHeaderView lays out a logo, title and page number for a page index.
 * getBodyViews writes the name, the details, a two-column label/value table with five rows per
 * record, and a linked footer. The records are fetched from GenericDataSource by tag, sorted by a
 * flag in SessionManager. onNextClicked shares the saved file through a FileProvider content URI.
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
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Generic;

public class VaccinePdfActivity extends PDFCreatorActivity {
    /**
     * Used as the data tag, the SessionManager sort key, the suffix of the file name and the body
     * heading.
     */
    private String type = "Vaccine";
    private GenericDataSource dataSource;
    private String name;
    private String details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields that the body reads are all set before createPDF is called.
        dataSource = GenericDataSource.getInstance(this);
        Intent intent = getIntent();
        name = intent.getStringExtra("profileName");
        details = intent.getStringExtra("profileDetails");
        // Spaces become underscores; for example, "My Profile" gives "My_Profile_<current
        // millis>_Vaccine". A null "profileName" extra throws here.
        String fileName = name.replaceAll(" ", "_") + "_" + System.currentTimeMillis() + "_" + type;
        // Neither callback stores the file; each only shows a short toast.
        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                Toast.makeText(VaccinePdfActivity.this, "PDF Created", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                Toast.makeText(VaccinePdfActivity.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageIndex) {
        // Two white separators come first, then the logo/title/page row, then a white, a coloured
        // and a white separator.
        PDFHeaderView headerView = new PDFHeaderView(getApplicationContext());
        PDFHorizontalView horizontalView = new PDFHorizontalView(getApplicationContext());
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        //App Logo
        PDFImageView pdfImageView = new PDFImageView(getApplicationContext());
        // Weight 0 keeps the logo at a fixed 70x70, with no extra width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(70, 70, 0);
        pdfImageView.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        pdfImageView.setImageResource(R.mipmap.ic_launcher);
        layoutParams.setMargins(10, 0, 10, 0);
        pdfImageView.setLayout(layoutParams);
        horizontalView.addView(pdfImageView);

        //Title
        PDFTextView pdfTitle = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H1);

        SpannableString spannableString = new SpannableString(getString(R.string.in_case));
        // Colours the full length of the title black.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        pdfTitle.setText(spannableString);
        // Zero width with weight 1 lets the title fill the space between the logo and the page
        // indicator.
        pdfTitle.setLayout(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTitle.getView().setGravity(Gravity.CENTER_VERTICAL);
        horizontalView.addView(pdfTitle);

        //page Indicator
        PDFTextView pdfPageIndicator = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // The page number is one-based, so pageIndex 2 prints "Page: 3".
        pdfPageIndicator.setText(String.format(Locale.getDefault(), "Page: %d", (pageIndex + 1)));
        pdfPageIndicator.setLayout(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        pdfPageIndicator.getView().setGravity(Gravity.BOTTOM);
        horizontalView.addView(pdfPageIndicator);

        headerView.addView(horizontalView);
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.parseColor("#51000000")));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        return headerView;
    }

    @Override
    protected PDFBody getBodyViews() {
        // The body order is name, details, type heading, table header, record rows and footer.
        PDFBody pdfBody = new PDFBody();
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfTextView.setText(name);
        pdfBody.addView(pdfTextView);
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        PDFTextView pdfDetails = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P1);
        pdfDetails.setText(details);
        pdfBody.addView(pdfDetails);
        // Keys for addToRow: "1" holds the label and "2" holds the value.
        String[] columns = new String[]{"1", "2"};
        String[] columnName = new String[]{getString(R.string.title), "Content"};
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        PDFTextView pdfTextHeader = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H1);
        pdfTextHeader.setText(type);
        pdfBody.addView(pdfTextHeader);
        PDFTableView.PDFTableRowView tableHeader = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (int i = 0; i < columnName.length; i++) {
            PDFTextView pdfTextColumn = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfTextColumn.setText(columnName[i]);
            // "" + (i + 1) produces "1" and "2", matching the data-row keys so both tables use the
            // same columns.
            tableHeader.addToRow(pdfTextColumn, "" + (i + 1));
        }
        pdfBody.addView(tableHeader);
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        try {
            // The stored flag picks "ASC" when true and "DESC" otherwise.
            boolean isAscending = SessionManager.getInstance(this).getBoolean(type);
            String order = isAscending ? "ASC" : "DESC";
            List<Generic> vaccineList = dataSource.getDataWithTag(this.type, order);
            for (int j = 0; j < vaccineList.size(); j++) {
                // Five rows per record match cases 0 to 4 in getDataTitle and getData. Raising the
                // bound would add "N/A" rows.
                for (int i = 0; i < 5; i++) {
                    PDFTableView.PDFTableRowView tableRow1 = new PDFTableView.PDFTableRowView(getApplicationContext());
                    for (String s : columns) {
                        PDFTextView pdfTextRow = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                        // The left cell is a red label ending in " : "; the right cell holds the
                        // value.
                        if (s.equals("1")) {
                            pdfTextRow.setText(getDataTitle(i) + " : ");
                            pdfTextRow.setTextColor(Color.RED);
                        } else {
                            String data = getData(i, vaccineList.get(j));
                            pdfTextRow.setText(data);
                        }
                        tableRow1.addToRow(pdfTextRow, s);
                    }
                    pdfBody.addView(tableRow1);
                }
                // A coloured separator follows each record's five rows.
                pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.parseColor("#51000000")));
            }
        } catch (Exception e) {
            // A failure while fetching or adding rows is printed. The body still gets the rows
            // already added, the closing separator and the footer.
            e.printStackTrace();
        }
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        PDFTextView pdfFooter = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // fromHtml converts the anchor into a link span, which is set straight on the underlying
        // text view.
        Spanned htmlAsSpanned = Html.fromHtml("Created By " +
                "<a href='https://play.google.com/store/apps/details?id=tech.melvirix.emergencyinformation'>ICE - In Case of Emergency : Medical Contact Card</a>" +
                " - Sample Software Ltd.");
        pdfFooter.getView().setText(htmlAsSpanned);
        pdfBody.addView(pdfFooter);
        return pdfBody;
    }

    /**
     * Gives the label resource for row index 0 to 4, and "N/A" for any other index.
     */
    private String getDataTitle(int i) {
        String title;
        switch (i) {
            case 0:
                title = getString(R.string.vaccination_type);
                break;
            case 1:
                title = getString(R.string.vaccination_date);
                break;
            case 2:
                title = getString(R.string.vaccination_taken_at);
                break;
            case 3:
                title = getString(R.string.body_part);
                break;
            case 4:
                title = getString(R.string.extra);
                break;
            default:
                title = "N/A";
        }
        return title;

    }

    /**
     * Picks one Generic getter per row index, keeping the same index order as the labels.
     */
    private String getData(int i, Generic obj) {
        String title;
        switch (i) {
            case 0:
                title = obj.getInsuranceType();
                break;
            case 1:
                title = obj.getInsuranceCarrier();
                break;
            case 2:
                title = obj.getInsuranceMemberName();
                break;
            case 3:
                title = obj.getInsuranceMemberID();
                break;
            case 4:
                title = obj.getInsuranceNote();
                break;

            default:
                title = "N/A";
        }
        // Null or empty values become "N/A".
        if (title != null && !title.isEmpty())
            return title;
        else
            return "N/A";
    }

    @Override
    protected void onNextClicked(final File savedPDFFile) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        // The authority is the package name plus ".fileprovider". getUriForFile throws unless it
        // matches a declared provider whose paths include the file.
        Uri apkURI = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".fileprovider",
                savedPDFFile);
        // The MIME type is guessed from the file name and may be null for an unknown extension.
        intentShareFile.setDataAndType(apkURI, URLConnection.guessContentTypeFromName(savedPDFFile.getName()));
        // This grants the chosen app read access to the content URI.
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intentShareFile.putExtra(Intent.EXTRA_STREAM, apkURI);

        // The system chooser is shown so the user picks the receiving app.
        startActivity(Intent.createChooser(intentShareFile, "Share File"));
    }
}
