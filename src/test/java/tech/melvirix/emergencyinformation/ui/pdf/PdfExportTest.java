/*
 * Exports a tab's records to PDF from the main screen and inspects the file. NATIVE graphics mode
 * lets views be drawn to real pixels. Export picks a tab on the bottom bar and chooses the "pdf"
 * menu item. It then builds the PDF activity from the started intent, finds the written file and
 * checks that the next button shares it as a content URI. The test reads page counts from the raw
 * file, counts red pixels in the embedded page image and reads the body views' texts through the
 * field shown.
 */
package tech.melvirix.emergencyinformation.ui.pdf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivio.pdfcreator.views.basic.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.InflaterOutputStream;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.model.Medical;
import tech.melvirix.emergencyinformation.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfExportTest extends AppTestCase {

    /**
     * Holds the PDF activity from the latest export, so the test can read its body views after
     * export returns.
     */
    private GenericMedicalPdfActivity shown;

    /** Picks the "pdf" menu item on the main screen's tab of the given bottom-bar button. */
    private File export(int bottomButton, String type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(bottomButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(main).clickMenuItem(R.id.pdf));
        Intent intent = shadowOf(main).getNextStartedActivity();
        GenericMedicalPdfActivity activity = Robolectric.buildActivity(GenericMedicalPdfActivity.class, intent).setup().get();
        assertEquals("PDF Created", ShadowToast.getTextOfLatestToast());
        shown = activity;
        // Only names ending in "_" + type + ".pdf" match, and exactly one must. Each type can
        // therefore be exported only once per test, while earlier files of other types are
        // ignored.
        File[] files = new File(app.getFilesDir(), "pdf").listFiles((dir, name) -> name.endsWith("_" + type + ".pdf"));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Ann_Lee_"));

        activity.findViewById(com.lanrivio.pdfcreator.R.id.pdf_next).performClick();
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("application/pdf", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return files[0];
    }

    /** The texts of the PDF's body views, one a line. */
    private static String texts(View view) {
        // Each TextView adds its text and a newline, group children are visited in order, and
        // other views add nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty strings, so a match at the very end is still counted.
        // part is a regular expression.
        return text.split(part, -1).length - 1;
    }

    /** Pure red pixels of the first page: the red labels of the record rows. */
    private static int redPixels(byte[] pdf) throws Exception {
        // ISO_8859_1 maps each byte to one char, so string indices equal byte offsets into pdf.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        // The data starts after the "stream\n" (7 chars) that follows the first image object. Its
        // /Length, read after the 8 chars of "/Length ", gives how many bytes to inflate.
        int start = text.indexOf("stream\n", text.indexOf("/Subtype /Image")) + 7;
        int length = Integer.parseInt(text.substring(text.indexOf("/Length ", text.indexOf("/Subtype /Image")) + 8).split(" ")[0]);
        ByteArrayOutputStream rgb = new ByteArrayOutputStream();
        try (InflaterOutputStream inflater = new InflaterOutputStream(rgb)) {
            inflater.write(pdf, start, length);
        }
        byte[] p = rgb.toByteArray();
        int red = 0;
        // Reads the inflated data as 3-byte RGB pixels and counts those with red above 230 and
        // green and blue below 40.
        for (int i = 0; i < p.length; i += 3) {
            if ((p[i] & 0xff) > 230 && (p[i + 1] & 0xff) < 40 && (p[i + 2] & 0xff) < 40) red++;
        }
        return red;
    }

    @Test
    public void tabsPdfHoldsItsRecordsOverAsManyPagesAsTheyNeedAndIsSharedAsContentUri() throws Exception {
        ProfileDataSource.getInstance(app).insertProfile(self("Ann Lee"));
        DataSource source = DataSource.getInstance(app);
        // "Hives|||Rash" is expected to show in the body as the label "Rash : " followed by the
        // value "Hives".
        source.insertRecord(Medical.create(null, "Peanuts", "Hives|||Rash", "", "", 1L, "allergy", 0));

        byte[] one = Files.readAllBytes(export(R.id.videos_bottom, "allergy").toPath());
        String text = new String(one, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4"));
        assertTrue(text.trim().endsWith("%%EOF"));
        // The trailing space keeps "/Type /Pages" from being counted.
        assertEquals(1, count(text, "/Type /Page "));
        assertTrue(redPixels(one) > 0);
        StringBuilder body = new StringBuilder();
        for (PDFView view : shown.getBodyViews().getChildViews()) body.append(texts(view.getView()));
        assertTrue(body.toString(), body.toString().contains("Rash : \nHives\n"));

        // Nine medicine records push the medicine export onto a second page.
        for (int i = 0; i < 9; i++) {
            source.insertRecord(Medical.create(null, "Aspirin " + i, "100 mg|||Dose", "", "", 1L, "medicine", 0));
        }
        byte[] many = Files.readAllBytes(export(R.id.events_bottom, "medicine").toPath());
        assertEquals(2, count(new String(many, StandardCharsets.ISO_8859_1), "/Type /Page "));
        // No medical records were inserted, so that export's page is expected to have no red
        // labels.
        assertEquals(0, redPixels(Files.readAllBytes(export(R.id.awards_bottom, "medical").toPath())));
    }
}
