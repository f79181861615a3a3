package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

/**
 * The app's entry. A user who has created their profile goes on to the lock screen (which opens
 * the main screen at once while the screen lock is off); a new user sees the first-run page and
 * creates their own profile from it.
 */
public class WalkThroughActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SessionManager.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, LockScreenActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_walk_through);
        findViewById(R.id.get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalkThroughActivity.this, PersonalInfoAcitvity.class);
                intent.putExtra("isEdit", false);
                startActivity(intent);
            }
        });
    }
}
