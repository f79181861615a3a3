package tech.melvirix.emergencyinformation.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

/**
 * Edits the default message, the password hint that the Secrets PIN screen shows. Saving returns
 * RESULT_OK.
 */
public class DefaultSms extends MasterActivity {

    private EditText message;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_sms);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sessionManager = SessionManager.getInstance(this);
        message = findViewById(R.id.default_message);
        // The "no hints" fallback is not put in the field to be edited
        String saved = sessionManager.getDefaultMessage();
        if (!saved.equals(getString(R.string.no_hints))) {
            message.setText(saved);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.save) {
            sessionManager.setDefaultMessage(message.getText().toString());
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
