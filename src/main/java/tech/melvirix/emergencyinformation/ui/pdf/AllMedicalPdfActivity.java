/*
 * Builds a shareable PDF that lists every stored record of one category ("medical", "allergy" or
 * "medicine") under a profile's name and details. onCreate reads the category and profile text
 * from the launching Intent, then calls createPDF with a generated file name. getHeaderView lays
 * out a per-page banner, and getBodyViews loads the records through DataSource, sorted by a
 * per-category flag from SessionManager. getBodyViews turns each record into four label/value
 * table rows, using getDataTitle and getData to split the packed description fields. onNextClicked
 * shares the saved file through a FileProvider URI.
 */
package tech.melvirix.emergencyinformation.ui.pdf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Medical;

/**
 * PDF screen for one record category; the category and the profile text arrive as Intent extras
 * and are kept in fields for the layout overrides.
 */
public class AllMedicalPdfActivity extends PDFCreatorActivity {
    /**
     * Category key from the "type" extra; it picks the query, the sort flag, the section title,
     * the fallback labels and the file-name suffix.
     */
    private String type;
    private String name;
    private String details;
    private DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataSource must be ready before createPDF, because getBodyViews reads records through
        // it.
        dataSource = DataSource.getInstance(this);
        Intent intent = getIntent();
        // All three fields are filled before createPDF because the file name and getBodyViews both
        // read them.
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("profileName");
        details = intent.getStringExtra("profileDetails");

        // File name is the profile name with spaces turned into underscores, then the current
        // epoch millis, then the category; for example "My Profile" and "allergy" give
        // "My_Profile_<millis>_allergy".
        createPDF(name.replaceAll(" ", "_") + "_" + System.currentTimeMillis() + "_" + type, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // Outcome is reported only as a short toast; the saved file is not kept here, and
                // sharing uses the File that onNextClicked receives.
                Toast.makeText(AllMedicalPdfActivity.this, "PDF Created", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                Toast.makeText(AllMedicalPdfActivity.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageIndex) {

        // Takes a page index, so a fresh header is built for each page; nothing is shared between
        // pages.
        PDFHeaderView headerView = new PDFHeaderView(getApplicationContext());

        PDFHorizontalView horizontalView = new PDFHorizontalView(getApplicationContext());

        // The two white separators act as top padding above the banner row.
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        PDFImageView pdfImageView = new PDFImageView(getApplicationContext());
        // The app icon gets a fixed 70 by 70 box with no weight, so it never grows with the page
        // width.
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(70, 70, 0);
        pdfImageView.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        pdfImageView.setImageResource(R.mipmap.ic_launcher);
        imageParam.setMargins(10, 0,10,0);
        pdfImageView.setLayout(imageParam);
        horizontalView.addView(pdfImageView);

        PDFTextView headerTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H1);
        SpannableString word = new SpannableString(getString(R.string.in_case));
        word.setSpan(new ForegroundColorSpan(Color.BLACK), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerTextView.setText(word);
        // Zero width with weight 1 lets the title take all horizontal space left after the icon
        // and the page label.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        headerTextView.setLayout(textParam);
        headerTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        horizontalView.addView(headerTextView);


        PDFTextView pageView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageIndex counts from zero, so the first page reads "Page: 1".
        pageView.setText(String.format(Locale.getDefault(), "Page: %d", pageIndex + 1));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        pageView.setLayout(layoutParams);
        pageView.getView().setGravity(Gravity.BOTTOM);
        horizontalView.addView(pageView);

        headerView.addView(horizontalView);

        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));
        // The white-coloured-white sequence puts a visible rule under the banner with space above
        // and below it.
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.parseColor("#51000000")));
        headerView.addView(new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE));

        return headerView;
    }

    @Override
    protected PDFBody getBodyViews() {
        PDFBody pdfBody = new PDFBody();

        PDFTextView pdfTextView2 = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfTextView2.setText(name);
        pdfBody.addView(pdfTextView2);

        PDFLineSeparatorView lineSeparatorView = new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE);
        pdfBody.addView(lineSeparatorView);

        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P1);
        pdfTextView.setText(details);
        pdfBody.addView(pdfTextView);


        // Column keys: "1" is the label column and "2" the value column; the same keys are passed
        // to addToRow for the header and the data rows.
        String[] tableHeader = {"1", "2"};
        String[] headerTitle = {getString(R.string.title), "Content"};

        lineSeparatorView = new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE);
        pdfBody.addView(lineSeparatorView);

        PDFTextView titleView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H1);
        titleView.setText(getTitleString(type));
        pdfBody.addView(titleView);

        PDFTableView.PDFTableRowView tableRow = new PDFTableView.PDFTableRowView(getApplicationContext());

        for (int position = 0; position < headerTitle.length; position++) {
            PDFTextView pdfHeadingView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfHeadingView.setText(headerTitle[position]);
            // position+1 turns the loop index 0 and 1 into the column keys "1" and "2".
            tableRow.addToRow(pdfHeadingView, position+1+"");
        }

        pdfBody.addView(tableRow);
        lineSeparatorView = new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE);

        pdfBody.addView(lineSeparatorView);


        try {

            // The per-category flag from SessionManager picks the sort direction passed to
            // getAllRecord: true gives "ASC", false gives "DESC".
            boolean order = SessionManager.getInstance(this).getBoolean(type);
            String orderString = order ? "ASC" : "DESC";
            List<Medical> dataList = dataSource.getAllRecord(type, orderString);


            // Each record becomes four rows (title, then the three description fields), so three
            // records produce twelve rows and three separators; an empty list leaves only the
            // heading row.
            for(int i=0; i<dataList.size();i++) {
                for (int position = 0; position < 4; position++) {
                    tableRow = new PDFTableView.PDFTableRowView(getApplicationContext());

                    for (String s : tableHeader) {
                        PDFTextView pdfTextViewData = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);

                        // The label cell is red and ends in " : ", and the value cell holds the
                        // plain text for the same position.
                        if(s.equals("1")) {
                            String dTitle = getDataTitle(position, dataList.get(i));
                            pdfTextViewData.setText(dTitle + " : ");
                            pdfTextViewData.setTextColor(Color.RED);

                        } else{
                            String data = getData(position, dataList.get(i));
                            pdfTextViewData.setText(data);

                        }
                        tableRow.addToRow(pdfTextViewData, s);
                    }
                    pdfBody.addView(tableRow);
                }
                // A coloured separator closes each record's group of four rows.
                lineSeparatorView = new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.parseColor("#51000000"));
                pdfBody.addView(lineSeparatorView);
            }


        } catch (SQLException e) {
            // A failed query only logs the stack trace; the PDF is still built with the table
            // heading and the footer but no record rows.
            e.printStackTrace();
        }


        // Blank Line
        lineSeparatorView = new PDFLineSeparatorView(getApplicationContext()).setBackgroundColor(Color.WHITE);
        pdfBody.addView(lineSeparatorView);

        PDFTextView footerCredit = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The footer is parsed from HTML so that the app name shows as a link.
        final Spanned sp = Html.fromHtml("Created By <a href='https://play.google.com/store/apps/details?id=tech.melvirix.emergencyinformation'>ICE - In Case of Emergency : Medical Contact Card</a> - Sample Studio");
        footerCredit.getView().setText(sp);
        pdfBody.addView(footerCredit);

        return pdfBody;
    }

    /**
     * Maps the category key to its localized section heading; any other key yields an empty
     * string, so the heading is blank.
     */
    private String getTitleString( String type){

        String st = "";
        switch (type) {
            case "medical":
                st = getString(R.string.medical);
                break;
            case "allergy":
                st = getString(R.string.allergy);
                break;
            case "medicine":
                st = getString(R.string.medicine);
                break;
        }

        return st;

    }

    /**
     * Returns the label shown in the red column: position 0 always uses the "title" string,
     * positions 1 to 3 take the label part of the matching description field, and any other
     * position or a null record gives "N/A".
     */
    private String getDataTitle(int position, Medical m){

        String title = "N/A";
        if(m!=null){

            if(position==0){

                title =  getString(R.string.title);

            } else if(position==1){
                // Description fields hold "value|||label"; the regex escapes the pipes so the
                // split is on the literal "|||". For example "Penicillin|||Allergen" gives label
                // "Allergen".
                String[] s = m.getDesc1().split("\\|\\|\\|");
                try{

                    title =  s[1];

                } catch(Exception e){
                    // With no "|||" (or only an empty label, since split drops trailing empty
                    // strings, as in "Penicillin|||"), s has one element, s[1] throws, and the
                    // category's default label is used instead.
                    title =  getDefaultTitle(type, 1);
                }

            } else if(position==2){

                String[] s = m.getDesc2().split("\\|\\|\\|");
                try{

                    title =  s[1];

                } catch(Exception e){

                    title =  getDefaultTitle(type, 2);
                }
            } else if(position==3){

                String[] s = m.getDesc3().split("\\|\\|\\|");
                try{

                    title =  s[1];

                } catch(Exception e){

                    title =  getDefaultTitle(type, 3);
                }
            }

        }
        return title;

    }

    /**
     * Looks up the built-in label for description slot 1, 2 or 3 of the category; an unknown
     * category or slot returns "N/A".
     */
    private String getDefaultTitle(String type, int pos){
        String title = "N/A";

        switch (type){
            case "medical":
                if(pos==1){
                    title = getString(R.string.medical_desc1_item);
                } else if(pos==2){
                    title = getString(R.string.medical_desc2_item);
                } else if(pos==3){
                    title = getString(R.string.medical_desc3_item);
                }
                break;
            case "allergy":
                if(pos==1){
                    title = getString(R.string.allergy_desc1_item);
                } else if(pos==2){
                    title = getString(R.string.allergy_desc2_item);
                } else if(pos==3){
                    title = getString(R.string.allergy_desc3_item);
                }
                break;
            case "medicine":
                if(pos==1){
                    title = getString(R.string.medicine_desc1_item);
                } else if(pos==2){
                    title = getString(R.string.medicine_desc2_item);
                } else if(pos==3){
                    title = getString(R.string.medicine_desc3_item);
                }
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Returns the value shown in the second column: position 0 is the record's title, and
     * positions 1 to 3 take the text before "|||" in the matching description field. A null record
     * or any other position gives "N/A".
     */
    private String getData(int position, Medical m){

        if(m!=null){

            if(position==0){

                return m.getTitle();

            } else if(position==1){
                // split always returns at least one element, so s[0] is the whole field when there
                // is no separator, and an empty field gives "".
                String[] s = m.getDesc1().split("\\|\\|\\|");
                try{

                    return s[0];

                } catch(Exception e){
                    return "N/A";
                }

            } else if(position==2){

                String[] s = m.getDesc2().split("\\|\\|\\|");
                try{

                    return s[0];

                } catch(Exception e){
                    return "N/A";
                }
            } else if(position==3){

                String[] s = m.getDesc3().split("\\|\\|\\|");
                try{

                    return s[0];

                } catch(Exception e){
                    return "N/A";
                }
            }

        }
        return "N/A";

    }

    @Override
    protected void onNextClicked(File savedPDFFile) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws and sharing fails.
        Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", savedPDFFile);

        // The MIME type is guessed from the ".pdf" file name; this local variable hides the
        // category field of the same name.
        String type = URLConnection.guessContentTypeFromName(savedPDFFile.getName());
        sendIntent.setDataAndType(pdfUri, type);
        // Without the read grant, the app picked in the chooser could not open the content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        sendIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        // The chooser lets the user pick any app that accepts ACTION_SEND for this type.
        startActivity(Intent.createChooser(sendIntent, "Share File"));
    }
}
