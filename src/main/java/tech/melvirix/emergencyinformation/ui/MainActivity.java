package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.model.livedata.HideShow;
import tech.melvirix.emergencyinformation.service.NotificationService;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;

/**
 * The main screen: the twelve tabs and the bottom bar of NotificationMainActivity, editable and
 * with the More tab. Results of the activities and permission requests that the tabs start
 * through this activity are handed on to them, and a push message it is opened with is shown.
 */
public class MainActivity extends NotificationMainActivity {

    @Override
    protected boolean isFromNotification() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, NotificationService.class));
        // the dashboard settings changed: show or hide the tabs' buttons again
        ViewModelProviders.of(this).get(GenericViewModel.class).getSelected().observe(this, item -> {
            if (item instanceof HideShow) checkInsurancetableexistOrNot();
        });
        if (getIntent().getBooleanExtra("hasRecievedNotifiction", false)) {
            showMessage(getIntent());
        }
    }

    private void showMessage(Intent intent) {
        String message = intent.getStringExtra("messageBody");
        String feature = intent.getStringExtra("feature");
        if (feature != null && !feature.isEmpty()) {
            message = (message == null ? "" : message + "\n\n") + feature;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra("title"))
                .setMessage(message)
                .setPositiveButton(R.string.ok, null);
        String image = intent.getStringExtra("image");
        if (image != null && !image.isEmpty()) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            Glide.with(this).load(image).into(imageView);
            builder.setView(imageView);
        }
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pagerAdapter.onActivityResult(requestCode, resultCode, data);
    }
}
