/*
 * Two tests of the main screen. The first clicks each bottom-bar button and expects the pager to
 * land on that button's index. It then checks that all twelve page fragments have a view and that
 * the lock-screen result enables the lock switch. It also checks that a hidden-tab setting,
 * announced through the activity's GenericViewModel, hides its button, and that a currentTabIndex
 * extra opens on that page. The second logs out from the More tab, then checks that the stored
 * profile, the records and the session are gone, the walk-through screen is started and the main
 * screen finishes.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Medical;
import tech.melvirix.emergencyinformation.model.livedata.HideShow;
import tech.melvirix.emergencyinformation.service.NotificationService;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.melvirix.emergencyinformation.ui.WalkThroughActivityTest.started;

public class MainActivityTest extends AppTestCase {

    /**
     * Order matters: the loop expects the button at position i to select pager page i. Home is
     * page 0 and more is page 11.
     */
    private static final int[] BOTTOM_BAR = {R.id.home_bottom, R.id.news_bottom, R.id.insurance_bottom,
            R.id.videos_bottom, R.id.events_bottom, R.id.awards_bottom, R.id.vaccine_bottom, R.id.physician_bottom,
            R.id.secret_bottom, R.id.emergency_bottom, R.id.surgery_bottom, R.id.more_bottom};

    @Test
    public void everyTabOpensAndTheMoreTabGetsItsResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the main screen starts NotificationService, so it is the next started service.
        assertEquals(NotificationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int i = 0; i < BOTTOM_BAR.length; i++) {
            main.findViewById(BOTTOM_BAR[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // After every button has been clicked, the fragment manager holds one fragment per
        // bottom-bar button, twelve in all.
        assertEquals(12, pages.size());
        for (Fragment page : pages) {
            // The fragment's simple name is the failure message, so a page without a view names
            // itself.
            assertNotNull(page.getClass().getSimpleName(), page.getView());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        main.findViewById(R.id.screen_lock).performClick();
        Intent toLock = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivateLockScreenActivity.class.getName(), toLock.getComponent().getClassName());
        // While the lock-screen activity is open the switch stays disabled. The RESULT_OK handed
        // back through receiveResult is what enables it.
        assertFalse(main.findViewById(R.id.screen_lock_on_off).isEnabled());
        shadowOf(main).receiveResult(toLock, Activity.RESULT_OK, null);
        assertTrue(main.findViewById(R.id.screen_lock_on_off).isEnabled());

        // Writing the setting alone changes nothing on screen. The HideShow event sent through the
        // shared GenericViewModel makes the main screen apply it.
        SessionManager.getInstance(app).setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_VACCINE", false);
        ViewModelProviders.of(main).get(GenericViewModel.class).select(new HideShow());
        assertEquals(View.GONE, main.findViewById(R.id.vaccine_bottom).getVisibility());

        // Index 11 is the More page, the last entry of BOTTOM_BAR.
        Intent toMore = new Intent(app, MainActivity.class).putExtra("currentTabIndex", 11);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, toMore).setup().get();
        assertEquals(11, ((ViewPager) reopened.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void logoutEmptiesTheTablesAndReturnsToTheFirstRunScreen() throws Exception {
        SessionManager session = SessionManager.getInstance(app);
        // A logged-in session, a self profile and one allergy record are seeded so the test can
        // show that logout removes each of them.
        session.setSession(true);
        ProfileDataSource.getInstance(app).insertProfile(self("Ann Smith"));
        DataSource.getInstance(app).insertRecord(Medical.create(null, "Pollen", "", "", "", 1L, "allergy", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_bottom).performClick();
        main.findViewById(R.id.logout_layout).performClick();
        // As on a device for the app's targetSdk 29: SharedPreferences.clear() calls no listener
        // (CALLBACK_ON_CLEAR_CHANGE, on from API 30), which the host has on for every app.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(119147584L)));
        // try/finally clears the compatibility override even if the click or the idle throws, so
        // it cannot leak into later tests.
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the positive button posted to the main looper before the stores are
            // checked.
            ShadowLooper.idleMainLooper();
        } finally {
            Compatibility.clearOverrides();
        }

        assertTrue(ProfileDataSource.getInstance(app).getProfileWithTag("self").isEmpty());
        assertTrue(DataSource.getInstance(app).getAllRecord("allergy", "ASC").isEmpty());
        assertFalse(session.isLoggedIn());
        // Logout must start the walk-through screen and finish the main screen.
        assertEquals(WalkThroughActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }
}
