/*
 * Builds a PDF of the "Surgery" records of one profile and lets the user share it. onCreate reads
 * the profile name and details from the launching intent into fields, then calls createPDF with a
 * timestamped file name and a listener that only shows a toast on success or failure.
 * getHeaderView lays out a logo, title and page number for a given page index. getBodyViews writes
 * the name, the details, a two-column label/value table with six rows per record, and a linked
 * footer. The records come from GenericDataSource by tag, in an order read from SessionManager.
 * onNextClicked sends the saved file through a FileProvider content URI.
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

public class SurgeryPdfActivity extends PDFCreatorActivity {
    /**
     * Serves as the data tag, the SessionManager key, the file-name suffix and the body heading,
     * so changing it changes all four at once.
     */
    private String type = "Surgery";
    private GenericDataSource dataSource;
    private String name;
    private String details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data source, name and details are all assigned before createPDF is called below.
        dataSource = GenericDataSource.getInstance(this);
        Intent intent = getIntent();
        name = intent.getStringExtra("profileName");
        details = intent.getStringExtra("profileDetails");
        // Only spaces are replaced. For example, a profileName of "My Profile" gives
        // "My_Profile_<current millis>_Surgery". A missing "profileName" extra makes name null,
        // and this call then throws.
        String fileName = name.replaceAll(" ", "_") + "_" + System.currentTimeMillis() + "_" + type;
        // Both callbacks only show a toast; the saved file is not kept here.
        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                Toast.makeText(SurgeryPdfActivity.this, "PDF Created", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                Toast.makeText(SurgeryPdfActivity.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageIndex) {
        // Stacks two white separators, a horizontal row, and then a white, a coloured and a white
        // separator, in that order.
        PDFHeaderView headerView = new PDFHeaderView(getApplicationContext());
        PDFHorizontalView horizontalView = new PDFHorizontalView(getApplicationContext());
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        //App Logo
        PDFImageView pdfImageView = new PDFImageView(getApplicationContext());
        // Fixed 70x70 size with weight 0, so the logo does not stretch.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(70, 70, 0);
        pdfImageView.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        pdfImageView.setImageResource(R.mipmap.ic_launcher);
        // Left and right margins of 10 separate the logo from the page edge and from the title.
        layoutParams.setMargins(10, 0, 10, 0);
        pdfImageView.setLayout(layoutParams);
        horizontalView.addView(pdfImageView);

        //Title
        PDFTextView pdfTitle = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H1);

        SpannableString spannableString = new SpannableString(getString(R.string.in_case));
        // The span covers the whole title, from 0 to its length, so every character is black.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        pdfTitle.setText(spannableString);
        // Width 0 with weight 1 gives the title all the row width that the logo and page indicator
        // leave.
        pdfTitle.setLayout(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTitle.getView().setGravity(Gravity.CENTER_VERTICAL);
        horizontalView.addView(pdfTitle);

        //page Indicator
        PDFTextView pdfPageIndicator = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageIndex is shown one higher, so index 0 prints "Page: 1".
        pdfPageIndicator.setText(String.format(Locale.getDefault(), "Page: %d", (pageIndex + 1)));
        // Wrap-content width with weight 0 keeps the indicator at the right end, and bottom
        // gravity aligns it with the bottom of the row.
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
        // Adds, in order: the name, the details, the type heading, the table header, one block of
        // rows per record and the footer.
        PDFBody pdfBody = new PDFBody();
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfTextView.setText(name);
        pdfBody.addView(pdfTextView);
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        PDFTextView pdfDetails = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P1);
        pdfDetails.setText(details);
        pdfBody.addView(pdfDetails);
        // These are the row keys passed to addToRow: "1" is the label cell and "2" is the value
        // cell.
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
            // The key "" + (i + 1) yields "1" and "2", the same keys the data rows use, so header
            // and data cells line up by column.
            tableHeader.addToRow(pdfTextColumn, "" + (i + 1));
        }
        pdfBody.addView(tableHeader);
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        try {
            // A stored true sorts "ASC"; any other value sorts "DESC".
            boolean isAscending = SessionManager.getInstance(this).getBoolean(type);
            String order = isAscending ? "ASC" : "DESC";
            List<Generic> surgeryList = dataSource.getDataWithTag(this.type, order);
            for (int j = 0; j < surgeryList.size(); j++) {
                // Six rows per record, one for each case 0 to 5 handled by getDataTitle and
                // getData. A larger bound would print "N/A" rows.
                for (int i = 0; i < 6; i++) {
                    PDFTableView.PDFTableRowView tableRow1 = new PDFTableView.PDFTableRowView(getApplicationContext());
                    for (String s : columns) {
                        PDFTextView pdfTextRow = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                        // The label column gets the title plus " : " in red; the value column gets
                        // the record's field.
                        if (s.equals("1")) {
                            pdfTextRow.setText(getDataTitle(i) + " : ");
                            pdfTextRow.setTextColor(Color.RED);
                        } else {
                            String data = getData(i, surgeryList.get(j));
                            pdfTextRow.setText(data);
                        }
                        tableRow1.addToRow(pdfTextRow, s);
                    }
                    pdfBody.addView(tableRow1);
                }
                // A coloured separator closes each record's block of six rows.
                pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.parseColor("#51000000")));
            }
        } catch (Exception e) {
            // Any exception while loading or building the rows is printed, and the body keeps the
            // rows added so far. The white separator and the footer below are still added.
            e.printStackTrace();
        }
        pdfBody.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        PDFTextView pdfFooter = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // Html.fromHtml turns the anchor into a link span. The text is set directly on the
        // underlying view, because it is a Spanned.
        Spanned htmlAsSpanned = Html.fromHtml("Created By " +
                "<a href='https://play.google.com/store/apps/details?id=tech.melvirix.emergencyinformation'>ICE - In Case of Emergency : Medical Contact Card</a>" +
                " - Sample Software Ltd.");
        pdfFooter.getView().setText(htmlAsSpanned);
        pdfBody.addView(pdfFooter);
        return pdfBody;
    }

    /**
     * Maps a row index 0 to 5 to its label string resource; any other index gives "N/A".
     */
    private String getDataTitle(int i) {
        String title;
        switch (i) {
            case 0:
                title = getString(R.string.surgery_type);
                break;
            case 1:
                title = getString(R.string.surgery_date);
                break;
            case 2:
                title = getString(R.string.vaccination_taken_at);
                break;
            case 3:
                title = getString(R.string.body_part);
                break;
            case 4:
                title = getString(R.string.surgery_doctor);
                break;
            case 5:
                title = getString(R.string.surgery_report);
                break;
            default:
                title = "N/A";
        }
        return title;

    }

    /**
     * Reads one Generic getter per row index, in the same index order as getDataTitle, so label
     * and value rows correspond.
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
                title = obj.getInsuranceGroupId();
                break;
            case 5:
                title = obj.getInsuranceNote();
                break;
            default:
                title = "N/A";
        }
        // A null or empty field prints as "N/A", so no value cell is left blank.
        if (title != null && !title.isEmpty())
            return title;
        else
            return "N/A";
    }

    @Override
    protected void onNextClicked(final File savedPDFFile) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        // The authority is the package name plus ".fileprovider". It has to match a declared
        // provider, and the file has to sit under that provider's configured paths, or
        // getUriForFile throws.
        Uri apkURI = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".fileprovider",
                savedPDFFile);
        // The type is guessed from the file's extension and is null when the extension is not
        // recognised.
        intentShareFile.setDataAndType(apkURI, URLConnection.guessContentTypeFromName(savedPDFFile.getName()));
        // Without this flag, the receiving app could not read the content URI.
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intentShareFile.putExtra(Intent.EXTRA_STREAM, apkURI);

        // A chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(intentShareFile, "Share File"));
    }
}
