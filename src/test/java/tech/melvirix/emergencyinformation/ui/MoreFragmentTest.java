/*
 * Tests of the More tab, which is opened on pager page 11 through the currentTabIndex extra.
 * Choosing a language stores its code and restarts the screen on that tab. A purchase update sets
 * the premium flag. A PIN set while the tab shows enables the lock switch and changes where the
 * message editor leads. Results from the dashboard and typeface screens reach the tabs. The
 * helpers check the class of the next started activity and that the main screen was restarted on
 * page 11.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreFragmentTest extends AppTestCase {

    private MainActivity openMoreTab() {
        Intent toMore = new Intent(app, MainActivity.class).putExtra("currentTabIndex", 11);
        return Robolectric.buildActivity(MainActivity.class, toMore).setup().get();
    }

    /**
     * Clicks a view and checks the class of the activity it started. The intent is returned so the
     * caller can feed a result back against it.
     */
    private static Intent click(Activity main, int id, Class<?> expected) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertMoreTabReopened(Activity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing extra fail as the home page instead of passing.
        assertEquals(11, intent.getIntExtra("currentTabIndex", 0));
    }

    @Test
    public void chosenLanguageReopensTheMoreTabInThatLanguage() {
        MainActivity main = openMoreTab();
        main.findViewById(R.id.language_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.germany).performClick();
        // Picking German stores "de" and restarts the main screen on the More tab.
        assertEquals("de", SessionManager.getInstance(app).getLanguage());
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(11, reopen.getIntExtra("currentTabIndex", 0));
        main = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        // The rebuilt screen shows the More label as "Mehr", so the stored language is applied
        // when the activity is created.
        assertEquals("Mehr", ((TextView) main.findViewById(R.id.moreText)).getText().toString());
    }

    @Test
    public void premiumStaysFreeWithTheStoreStandInUntilAPurchaseArrives() {
        SessionManager session = SessionManager.getInstance(app);
        MainActivity main = openMoreTab();
        // Before any purchase the version label ends in "(Free)".
        assertEquals("Version 1.0 (Free)", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
        main.findViewById(R.id.premium_upgrade_layout).performClick();
        // Pressing the upgrade button inside the dialog neither sets the purchase flag nor starts
        // any activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.premium_upgrade_layout).performClick();
        assertFalse(session.isAppPurchase());
        assertNull(shadowOf(main).getNextStartedActivity());

        // what the store would hand on after a purchase
        MoreFragment more = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last MoreFragment found; the test relies on the tab having one.
            if (page instanceof MoreFragment) more = (MoreFragment) page;
        }
        // The billing listener is called directly with an OK result and one purchase in the
        // PURCHASED state, the shape a completed purchase arrives in.
        more.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("token", Purchase.PurchaseState.PURCHASED, true)));
        assertTrue(session.isAppPurchase());
        // A successful purchase restarts the main screen on the More tab.
        assertMoreTabReopened(main);
        main = openMoreTab();
        // After the restart the label ends in "(Premium)" and the upgrade row is hidden.
        assertTrue(((TextView) main.findViewById(R.id.app_version)).getText().toString().endsWith("(Premium)"));
        assertEquals(View.GONE, main.findViewById(R.id.premium_upgrade_layout).getVisibility());
    }

    @Test
    public void pinSetWhileTheTabShowsEnablesTheLockSwitchAndTheMessageEditor() {
        SessionManager session = SessionManager.getInstance(app);
        MainActivity main = openMoreTab();
        View lockSwitch = main.findViewById(R.id.screen_lock_on_off);
        // Without a PIN the switch is disabled, and the message editor leads to
        // ActivateLockScreenActivity.
        assertFalse(lockSwitch.isEnabled());
        click(main, R.id.editMsgLayout, ActivateLockScreenActivity.class);

        // The PIN is written straight to SessionManager while the tab shows. The switch is then
        // enabled without a rebuild, so the tab reacts to the stored change.
        session.setPin("2580");
        session.setScreenLockEnable(true);
        assertTrue(lockSwitch.isEnabled());
        lockSwitch.performClick();
        assertTrue(session.isScreenLockOn());
        // With a PIN stored, the same row opens DefaultSms instead.
        click(main, R.id.editMsgLayout, DefaultSms.class);
    }

    @Test
    public void dashboardAndTypefaceResultsReachTheTabs() throws Exception {
        Profile self = self("Ann Smith");
        self.setAddress("");
        self.setBloodGroup("A+");
        self.setDateOfBirth("Mon, Mar 5, 1990");
        ProfileDataSource.getInstance(app).insertProfile(self);
        MainActivity main = openMoreTab();
        // The date-of-birth row starts visible for a profile that has one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dateOfBirth).getVisibility());

        Intent toDashboard = click(main, R.id.customize_dashboard_layout, CustomizeSettingActivity.class);
        CustomizeSettingActivity dashboard = Robolectric.buildActivity(CustomizeSettingActivity.class, toDashboard).setup().get();
        // Advances the main looper clock by one second, so work posted with a delay runs before
        // the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dashboard.findViewById(R.id.display_layout_header).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dashboard.findViewById(R.id.age_checkbox).performClick();
        dashboard.onBackPressed();
        // Only the result code is handed back; going back from the dashboard screen sets it.
        shadowOf(main).receiveResult(toDashboard, shadowOf(dashboard).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking age_checkbox and handing the result back hides the date-of-birth row on the
        // profile page.
        assertEquals(View.GONE, main.findViewById(R.id.dateOfBirth).getVisibility());

        Intent toTypeface = click(main, R.id.customize_typeface_layout, CustomizeTypefaceActivity.class);
        // An OK result from the typeface screen restarts the main screen on the More tab.
        shadowOf(main).receiveResult(toTypeface, Activity.RESULT_OK, null);
        assertMoreTabReopened(main);
    }
}
