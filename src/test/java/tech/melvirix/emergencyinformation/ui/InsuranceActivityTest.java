/*
 * Takes the insurance screen through one add, one edit and one delete with the RecordScreen
 * helpers, which click, idle the main looper and lay the list out. After each step it checks what
 * the list rows show. It also checks the empty-state view and the add button. The button is
 * expected to hide while one insurance is stored and to show again after the delete.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.click;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.column;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.confirm;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.dialog;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.row;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.text;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.type;

public class InsuranceActivityTest extends AppTestCase {

    @Test
    public void theOneInsuranceIsAddedEditedAndDeleted() {
        SessionManager.getInstance(app); // as MainApplication.onCreate makes it, before any screen
        InsuranceActivity activity = Robolectric.setupActivity(InsuranceActivity.class);
        RecyclerView list = activity.findViewById(R.id.insurance_recycler_view);
        View fab = activity.findViewById(R.id.fab);

        click(fab);
        // dialog() returns the latest shown dialog, so it is read right after the click that
        // opened the form.
        Dialog add = dialog();
        type(add, R.id.type, "Health");
        type(add, R.id.carrier, "Acme");
        click(add, R.id.ok);
        // The form closing after OK is the sign the entry was accepted. column then measures and
        // lays out the list, so the new row's views exist to be read.
        assertFalse(add.isShowing());
        assertEquals(Collections.singletonList("Health"), column(list, R.id.type));
        assertEquals(Collections.singletonList("Acme"), column(list, R.id.carrier));
        assertEquals(View.GONE, fab.getVisibility());

        // The row's viewMore button opens a menu dialog, and recordEdit in it opens a second
        // dialog. That is why dialog() is read again for the edit form.
        click(row(list, 0, R.id.viewMore));
        click(dialog(), R.id.recordEdit);
        Dialog edit = dialog();
        // The edit form must come pre-filled with the stored carrier before it is overwritten.
        assertEquals("Acme", text(edit, R.id.carrier));
        type(edit, R.id.carrier, "Beta");
        click(edit, R.id.ok);
        assertEquals(Collections.singletonList("Beta"), column(list, R.id.carrier));

        click(row(list, 0, R.id.viewMore));
        click(dialog(), R.id.recordDelete);
        // Deleting asks a yes/no question first; confirm presses its positive button and runs the
        // posted work.
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        // With the only record gone, the noData view shows and the add button returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
