/*
 * Drives the secrets tab, which sits behind the app's PIN. The container fragment shows a lock
 * child showing the password hint until the right PIN is entered. It then shows a child tagged
 * "SecretsData" that lists secrets, which are added, edited and deleted through dialogs. Leaving
 * for another tab replaces the list with the child tagged "LockScreen" again. The view and dialog
 * helpers come from TabHost.
 */
package tech.melvirix.emergencyinformation.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.open;

public class SecretsTest extends TabHost {

    /**
     * Fills the title and details of the latest dialog and saves it. Called right after the add
     * button or after choosing edit.
     */
    private static void fill(String title, String details) {
        View dialog = dialogView();
        ((TextView) dialog.findViewById(R.id.secret_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.secret_details)).setText(details);
        click(dialog, R.id.ok);
    }

    @Test
    public void theTabAsksForThePinThenSecretsAreAddedEditedDeletedUntilTheUserLeavesTheTab() {
        // PIN, screen lock, hint and premium flag are all set before the tab opens, so the
        // container starts locked and shows the hint.
        SessionManager session = SessionManager.getInstance(app);
        session.setPin("1234");
        session.setScreenLockEnable(true);
        session.setDefaultMessage("first dog");
        session.setAppPurchase(true);
        SecretContainerFragment container = open(R.id.secret_bottom);
        FragmentManager children = container.getChildFragmentManager();
        assertEquals("Password Hints: first dog", text(container.getView(), R.id.password_hints));

        // A wrong PIN shows "Wrong Password" and adds no data child.
        enter(container.getView(), R.id.enterPasscode, "0000");
        assertEquals("Wrong Password", text(container.getView(), R.id.wrongPass));
        assertNull(children.findFragmentByTag("SecretsData"));
        enter(container.getView(), R.id.enterPasscode, "1234");
        View list = children.findFragmentByTag("SecretsData").getView();

        click(list, R.id.fab);
        fill("Bank", "PIN 9876");
        click(list, R.id.fab);
        fill("Locker", "Key under the mat");
        // The second secret added is at position 1; no nominee was entered, so that column shows
        // "N/A".
        assertEquals(2, rows(list, R.id.secret_recycler_view));
        assertEquals("Locker", rowText(list, R.id.secret_recycler_view, 1, R.id.secret_title));
        assertEquals("N/A", rowText(list, R.id.secret_recycler_view, 1, R.id.secret_nominee));

        rowClick(list, R.id.secret_recycler_view, 0, R.id.viewMore);
        click(dialogView(), R.id.recordEdit);
        // The edit form opens filled with the stored details of row 0.
        assertEquals("PIN 9876", text(dialogView(), R.id.secret_details));
        fill("Bank card", "PIN 1111");
        assertEquals("Bank card", rowText(list, R.id.secret_recycler_view, 0, R.id.secret_title));

        rowClick(list, R.id.secret_recycler_view, 1, R.id.viewMore);
        click(dialogView(), R.id.recordDelete);
        confirm();
        assertEquals(1, rows(list, R.id.secret_recycler_view));

        // The home button is found through the activity's decor view because it sits outside the
        // fragment's views.
        click(container.requireActivity().getWindow().getDecorView(), R.id.home_bottom);
        assertNull(children.findFragmentByTag("SecretsData"));
        assertNotNull(children.findFragmentByTag("LockScreen"));
    }
}
