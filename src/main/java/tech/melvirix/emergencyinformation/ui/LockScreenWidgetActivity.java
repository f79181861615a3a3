/*
 * Settings screen for the floating lock-screen icon, whose on/off switch mirrors whether
 * FloatingIconService is enabled as an accessibility service. Tapping the switch sends the user to
 * the system accessibility settings. On return, onActivityResult re-reads the service state, so
 * the switch shows the system's real state rather than the tap. The settings menu item opens
 * LockScreenWidgetSetting only while the service is enabled.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.kyleduo.switchbutton.SwitchButton;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.service.FloatingIconService;

public class LockScreenWidgetActivity extends MasterActivity {
    private SwitchButton onOffLockScreenWidget;
    private TextView watchTutorials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_widget);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        onOffLockScreenWidget = findViewById(R.id.on_off_lock_screen_widget);

        boolean isEnabled = FloatingIconService.isAccessibilityServiceEnabled(this, FloatingIconService.class);

        onOffLockScreenWidget.setChecked(isEnabled);


        // The switch cannot turn the service on or off by itself; the user must do that in system
        // settings, which are launched with request code 1000, the same code matched in
        // onActivityResult.
        onOffLockScreenWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1000);
            }
        });

        watchTutorials = findViewById(R.id.watch_tutorials);
        watchTutorials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/embed/FildMPqbhwg")));
            }
        });

        // Seeds a default icon label when none is stored, so the settings screen reading
        // lock_icon_label finds non-empty text.
        if (SessionManager.getInstance(this).getString("lock_icon_label") == null || SessionManager.getInstance(this).getString("lock_icon_label").isEmpty()) {
            SessionManager.getInstance(this).setString("lock_icon_label", LockScreenWidgetActivity.this.getString(R.string.in_case));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lock_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.settings:
                // Customization is blocked until the service is enabled; until then a toast
                // explains what is needed.
                if (FloatingIconService.isAccessibilityServiceEnabled(this, FloatingIconService.class)) {
                    openIntent();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.enable_floting), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openIntent() {
        Intent intent = new Intent(this, LockScreenWidgetSetting.class);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the accessibility-settings request is handled. The state is queried again because
        // the settings screen returns no data about what the user changed.
        if (requestCode == 1000) {
            boolean isEnabled = FloatingIconService.isAccessibilityServiceEnabled(this, FloatingIconService.class);

            if (isEnabled) {
                onOffLockScreenWidget.setChecked(true);
            } else {
                onOffLockScreenWidget.setChecked(false);
            }
        }
    }
}
