/*
 * Two tests of the profile page, the first pager page of the main screen. The first stores a self
 * profile and checks how it is shown, for example height "5,7" as "5 ft 7 in". It then edits the
 * profile through PersonalInfoAcitvity and checks that the change is stored and shown on the same
 * page without reopening it. The second plays the recorded message. A tap switches the button to
 * stop, and it still does so after a pause and resume. A HideShow event, which reloads the page,
 * returns the button to play.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.model.livedata.HideShow;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tech.melvirix.emergencyinformation.ui.WalkThroughActivityTest.text;
import static tech.melvirix.emergencyinformation.ui.WalkThroughActivityTest.type;

public class ProfileFragmentTest extends AppTestCase {

    private static String shown(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void editingTheOwnProfileIsStoredAndShown() {
        Profile self = self("Ann Smith");
        self.setAddress("");
        self.setBloodGroup("A+");
        self.setDateOfBirth("Mon, Mar 5, 1990");
        self.setHeight("5,7");
        self.setWeight("70 kg");
        self.setTimeStamp("1");
        self.setExtra(null); // stored without a note
        ProfileDataSource.getInstance(app).insertProfile(self);

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page view is kept so the same view can be checked again after the edit is saved.
        View page = host.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Ann Smith", shown(page, R.id.name));
        assertEquals("5 ft 7 in", shown(page, R.id.height));
        // For this profile the pressure and donor rows show the normal_pressure and organKeeper
        // texts.
        assertEquals(host.getString(R.string.normal_pressure), shown(page, R.id.pressure));
        assertEquals(host.getString(R.string.organKeeper), shown(page, R.id.organDonor));

        page.findViewById(R.id.fab).performClick();
        Intent toEdit = shadowOf(host).getNextStartedActivity();
        PersonalInfoAcitvity edit = Robolectric.buildActivity(PersonalInfoAcitvity.class, toEdit).setup().get();
        assertEquals("5 ft 7 in", text(edit, R.id.et_height));
        // The edit form shows weight "70 kg" as the bare number 70.
        assertEquals("70", text(edit, R.id.et_weight));
        type(edit, R.id.et_name, "Ann Jones");
        type(edit, R.id.et_gp_name, "Dr Grey");
        // Clicking the donor checkbox changes the donor row from organKeeper to organDonor once
        // saved.
        edit.findViewById(R.id.cb_donor).performClick();
        shadowOf(edit).clickMenuItem(R.id.save);
        // Runs the posted work from the save, so the new values reach the store and the page.
        ShadowLooper.idleMainLooper();

        List<Profile> stored = ProfileDataSource.getInstance(app).getProfileWithTag("self");
        assertEquals(1, stored.size());
        // Height is stored back in its "5,7" form, not in its display form.
        assertEquals("5,7", stored.get(0).getHeight());
        assertEquals("Ann Jones", shown(page, R.id.name));
        assertEquals("Dr Grey", shown(page, R.id.gp_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_gp_container).getVisibility());
        assertEquals(host.getString(R.string.organDonor), shown(page, R.id.organDonor));
    }

    private static int icon(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the icon can
        // be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRecordedMessageStartsWithOneTapAfterAPauseAndStopsOnAReload() throws Exception {
        File audio = new File(app.getFilesDir(), "message.3gp");
        // The one-byte file only makes the path exist. ShadowMediaPlayer is given a duration of
        // 1000 ms and no preparation delay for that path.
        Files.write(audio.toPath(), new byte[]{0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Profile self = self("Ann Smith");
        self.setAddress("");
        self.setBloodGroup("");
        self.setAudioPath(audio.getAbsolutePath());
        ProfileDataSource.getInstance(app).insertProfile(self);

        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the page finish loading the profile and its audio path before the button is tapped.
        ShadowLooper.idleMainLooper();
        ImageView playPause = host.get().findViewById(R.id.play_pause);
        playPause.performClick();
        assertEquals(R.drawable.stop, icon(playPause));
        // After a pause and resume, one tap must still start playback and show the stop icon.
        host.pause().resume();
        playPause.performClick();
        assertEquals(R.drawable.stop, icon(playPause));
        // the dashboard settings changed, as the More tab announces it
        ViewModelProviders.of(host.get()).get(GenericViewModel.class).select(new HideShow());
        assertEquals(R.drawable.play_circle, icon(playPause));
    }
}

