package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.model.Profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tech.melvirix.emergencyinformation.ui.WalkThroughActivityTest.text;
import static tech.melvirix.emergencyinformation.ui.WalkThroughActivityTest.type;

public class ProfileFragmentTest extends AppTestCase {

    @Test
    public void editingTheOwnProfileIsStoredAndShown() {
        Profile self = new Profile();
        self.setTag("self");
        self.setName("Ann Smith");
        self.setAddress("");
        self.setBloodGroup("A+");
        self.setDateOfBirth("Mon, Mar 5, 1990");
        self.setHeight("5,7");
        self.setWeight("70 kg");
        self.setPressure("1");
        self.setExtra("");
        self.setTimeStamp("1");
        ProfileDataSource.getInstance(app).insertProfile(self);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commitNow();
        assertEquals("Ann Smith", text(host, R.id.name));
        assertEquals("5 ft 7 in", text(host, R.id.height));
        assertEquals(host.getString(R.string.normal_pressure), text(host, R.id.pressure));
        assertEquals(host.getString(R.string.organKeeper), text(host, R.id.organDonor));

        host.findViewById(R.id.fab).performClick();
        Intent toEdit = shadowOf(host).getNextStartedActivity();
        PersonalInfoAcitvity edit = Robolectric.buildActivity(PersonalInfoAcitvity.class, toEdit).setup().get();
        assertEquals("5 ft 7 in", text(edit, R.id.et_height));
        assertEquals("70", text(edit, R.id.et_weight));
        type(edit, R.id.et_name, "Ann Jones");
        type(edit, R.id.et_gp_name, "Dr Grey");
        edit.findViewById(R.id.cb_donor).performClick();
        shadowOf(edit).clickMenuItem(R.id.save);
        ShadowLooper.idleMainLooper();

        List<Profile> stored = ProfileDataSource.getInstance(app).getProfileWithTag("self");
        assertEquals(1, stored.size());
        assertEquals("5,7", stored.get(0).getHeight());
        assertEquals("Ann Jones", text(host, R.id.name));
        assertEquals("Dr Grey", text(host, R.id.gp_name));
        assertEquals(View.VISIBLE, host.findViewById(R.id.layout_gp_container).getVisibility());
        assertEquals(host.getString(R.string.organDonor), text(host, R.id.organDonor));
    }
}
