/*
 * Runs the medical record tabs through their real screens. A tab starts AddDataActivity for a
 * result. The test builds that screen from the started intent, saves it and hands the result back
 * to the main screen through receiveResult. One test adds, views, edits and deletes an allergy and
 * meets the free version's one-allergy limit. The other seeds three medicines and checks that the
 * sort icon flips which one the free list shows. openTab sets main and save reads it, so openTab
 * must run first in each test.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.model.Medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.click;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.column;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.confirm;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.dialog;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.row;

public class MedicalTabsTest extends AppTestCase {

    /**
     * Set by openTab and used by save as the receiver of results; each test opens its own
     * instance.
     */
    private MainActivity main;

    /** Opens the main screen on the tab of the given bottom-bar button. */
    private View openTab(int bottomButton, Class<? extends Fragment> tab) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(bottomButton));
        // The tab is found by fragment class rather than by pager position. For example,
        // videos_bottom must show an AllergyFragment.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(page)) return page.requireView();
        }
        // No fragment of the expected class means the button led to another page; the class name
        // becomes the failure message.
        throw new AssertionError(tab.getSimpleName());
    }

    /** Saves the add/edit screen the tab started and hands its result back to the tab. */
    private void save(AddDataActivity screen, ShadowActivity.IntentForResult started) {
        // Save goes through onOptionsItemSelected with a fake menu item, the same entry point the
        // toolbar uses.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Only a finished screen has a result worth handing back.
        assertTrue(screen.isFinishing());
        // Robolectric does not route a finished activity's result to its caller, so the code and
        // intent are passed to main against the original request.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void recordIsAddedViewedEditedAndDeletedThroughTheScreens() throws Exception {
        View tab = openTab(R.id.videos_bottom, AllergyFragment.class);
        RecyclerView list = tab.findViewById(R.id.my_recycler_view);
        // The tab starts empty, so its noData view is showing.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noData).getVisibility());

        click(tab.findViewById(R.id.fab));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AddDataActivity add = Robolectric.buildActivity(AddDataActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.title)).setText("Peanuts");
        // A title alone is refused: the desc_atleast_message toast appears and the screen stays
        // open until a description is typed.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(app.getString(R.string.desc_atleast_message), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.desc1)).setText("Hives");
        save(add, started);
        assertEquals(Collections.singletonList("Peanuts"), column(list, R.id.title));
        assertEquals(Collections.singletonList("Hives"), column(list, R.id.desc1));
        assertEquals(View.GONE, tab.findViewById(R.id.noData).getVisibility());

        // the free version keeps one allergy: a second add offers Premium instead
        click(tab.findViewById(R.id.fab));
        // null shows the fab started no add screen; the Premium dialog appears instead.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.premium), ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        // The Premium offer is closed before the row is used.
        dialog().dismiss();

        click(row(list, 0, R.id.linearView));
        // Tapping the row starts the view screen with a plain start, not for a result.
        ViewDataActivity view = Robolectric.buildActivity(ViewDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Peanuts", text(view, R.id.title));
        // The view screen shows the stored description as the field's hint, not its text, and
        // labels it with allergy_desc1.
        assertEquals("Hives", ((TextView) view.findViewById(R.id.desc1)).getHint().toString());
        assertEquals(app.getString(R.string.allergy_desc1), text(view, R.id.desc1TextView));

        click(row(list, 0, R.id.viewMore));
        click(dialog(), R.id.recordEdit);
        started = shadowOf(main).getNextStartedActivityForResult();
        AddDataActivity edit = Robolectric.buildActivity(AddDataActivity.class, started.intent).setup().get();
        assertEquals("Peanuts", text(edit, R.id.title));
        assertEquals("Hives", text(edit, R.id.desc1));
        ((EditText) edit.findViewById(R.id.title)).setText("Pollen");
        // The edit is saved and handed back through the same request the edit started.
        save(edit, started);
        assertEquals(Collections.singletonList("Pollen"), column(list, R.id.title));
        // The stored record's edit value reads 1 after this one edit.
        assertEquals(1, DataSource.getInstance(app).getAllRecord("allergy", "ASC").get(0).getEdit());

        click(row(list, 0, R.id.viewMore));
        click(dialog(), R.id.recordDelete);
        confirm();
        // The delete leaves no rows, and noData shows again.
        assertEquals(Collections.emptyList(), column(list, R.id.title));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void sortIconReversesTheOrderOfTheListTheFreeVersionShowsTheFirstOf() throws Exception {
        for (String name : Arrays.asList("Aspirin", "Ibuprofen", "Cetirizine")) {
            // Three medicine records are seeded straight into the store, each with edit value 0.
            DataSource.getInstance(app).insertRecord(Medical.create(null, name, "1 pill|||Dose", "", "", 1L, "medicine", 0));
        }
        View tab = openTab(R.id.events_bottom, MedicineFragment.class);
        RecyclerView list = tab.findViewById(R.id.my_recycler_view);
        // The free version shows only one row. Ibuprofen shows first, the first sort click brings
        // Aspirin, and a second click restores Ibuprofen.
        assertEquals(Collections.singletonList("Ibuprofen"), column(list, R.id.title));
        click(tab.findViewById(R.id.sort_by));
        assertEquals(Collections.singletonList("Aspirin"), column(list, R.id.title));
        click(tab.findViewById(R.id.sort_by));
        assertEquals(Collections.singletonList("Ibuprofen"), column(list, R.id.title));
    }
}
