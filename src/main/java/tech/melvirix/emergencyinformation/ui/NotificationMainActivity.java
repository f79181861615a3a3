/*
 * Shows emergency-information tabs in a ViewPager that is driven by a horizontally scrolling bar
 * of twelve tab buttons, each tied to a fixed page index from 0 to 11. onCreate builds the screen,
 * hides ads when the app is purchased, hides tabs according to session flags, and may hand off to
 * a lock screen first. A tab click runs setBackgroundColor for the highlight and title, then
 * scrollToSpecificPosition to scroll the bar, notify the view model and apply custom titles, and
 * then moves the pager. Resume and pause send hide and show broadcasts for a floating icon and
 * register and unregister the proximity sensor. While the sensor reads near, the window dims and
 * ignores touches.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.R.color;
import tech.melvirix.emergencyinformation.adapter.TabsPagerAdapter;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.livedata.TabClick;
import tech.melvirix.emergencyinformation.service.FloatingIconService;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;

public class NotificationMainActivity extends MasterActivity implements View.OnClickListener, SensorEventListener {
    /**
     * Twelve tab containers. Their page indices are home 0, news 1, insurance 2, videos 3, events
     * 4, awards 5, vaccine 6, physician 7, secret 8, emergency 9, surgery 10 and more 11. The icon
     * and text fields below follow the same mapping, and onClick, setBackgroundColor and
     * setTextViewColor all rely on it.
     */
    LinearLayout homeBottom, videosBottom, newsBottom, moreBottom, eventsBottom, awardsBottom, insuranceBottom, vaccineBottom, physicianBottom, secretBottom, emergencyBottom, surgeryBottom;
    ImageView homeIcon, eventsIcon, videosIcon, moreIcon, newsIcon, awardsIcon, insuranceIcon, vaccineIcon, physicianIcon, secretIcon, emergencyIcon, surgeryIcon;
    /**
     * The scroll container for the bar. It is scrolled to either end, or to a pixel offset,
     * depending on the chosen position.
     */
    HorizontalScrollView scrollView;
    TextView homeText, newsText, eventsText, videosText, moreText, awardsText, insuranceText, vaccineText, physicianText, secretText, emergencyText, surgeryText;
    private ViewPager viewPager;
    TabsPagerAdapter pagerAdapter;
    private RelativeLayout infoLayout;
    private ImageView infoDetails;
    /**
     * Both stay null if the system lookup in onCreate throws, so every later use is wrapped in
     * try/catch.
     */
    private SensorManager sensorManager;
    private Sensor proximity;

    private SessionManager session;

    /**
     * Session flag read in onCreate. Together with the isLock intent extra, it decides whether to
     * redirect to the lock screen activity.
     */
    private boolean isScreenLockOn;
    /**
     * True only for a notification launch while the floating-icon accessibility service is
     * enabled. It gates every hide and show broadcast, so the two kinds stay paired across the
     * lifecycle.
     */
    private boolean isLockScreenEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard, and FLAG_KEEP_SCREEN_ON
        // stops the display from timing out while the information is shown. Both flags are set
        // only for the notification variant.
        if (isFromNotification()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This is computed before any broadcast is sent, because onResume, onPause and
        // onBackPressed all read the same flag.
        isLockScreenEnable = isFromNotification() && FloatingIconService.isAccessibilityServiceEnabled(this, FloatingIconService.class);
        if(isLockScreenEnable){
            // Hides the floating icon while this screen is in front. onPause and onBackPressed
            // send the matching show action.
            Intent broadcastIntent = new Intent("tech.melvirix.emergencyinformation.ACTION_HIDE_FLOATING_ICON");
            sendBroadcast(broadcastIntent);
        }

        // The proximity lookup is guarded so that an exception from getSystemService or
        // getDefaultSensor doesn't stop the activity from starting.
        try {
            sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Placeholder title. setBackgroundColor replaces it once the first tab is highlighted
        // below.
        getSupportActionBar().setTitle("Home");

        session = SessionManager.getInstance(this);

        isScreenLockOn = session.getBoolean("IS_USER_ENABLE_LOCK_FROM_LOCKSCREEN");
        // Only a notification launch with the lock option on and no isLock=true extra is sent to
        // the lock screen. A launch that carries isLock=true passes straight through. finish()
        // only schedules closing the activity, so the rest of onCreate still runs on this
        // instance.
        if (isFromNotification() && isScreenLockOn && !getIntent().getBooleanExtra("isLock", false)) {
            Intent intent = new Intent(this, NotificationLockScreenActivity.class);
            startActivity(intent);
            finish();
        }

        AdView adView = findViewById(R.id.adView);

        RelativeLayout adviewLL = findViewById(R.id.adview_ll);
        // A purchased app hides both the ad container and the view. Otherwise the container is
        // shown, the SDK is initialized with the app's ad id, and one request is loaded.
        if (session.isAppPurchase()) {
            adviewLL.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        } else {
            adviewLL.setVisibility(View.VISIBLE);

            MobileAds.initialize(this.getApplicationContext(), getString(R.string.app_ad_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }

        scrollView = findViewById(R.id.scroller);
        //calling bottom bar from xml
        homeBottom = findViewById(R.id.home_bottom);
        newsBottom = findViewById(R.id.news_bottom);
        videosBottom = findViewById(R.id.videos_bottom);
        eventsBottom = findViewById(R.id.events_bottom);
        awardsBottom = findViewById(R.id.awards_bottom);
        moreBottom = findViewById(R.id.more_bottom);
        insuranceBottom = findViewById(R.id.insurance_bottom);
        vaccineBottom = findViewById(R.id.vaccine_bottom);
        physicianBottom = findViewById(R.id.physician_bottom);
        secretBottom = findViewById(R.id.secret_bottom);
        emergencyBottom = findViewById(R.id.emergency_bottom);
        surgeryBottom = findViewById(R.id.surgery_bottom);

        homeIcon = findViewById(R.id.homeIcon);
        eventsIcon = findViewById(R.id.eventsIcon);
        videosIcon = findViewById(R.id.videosIcon);
        moreIcon = findViewById(R.id.moreIcon);
        newsIcon = findViewById(R.id.newsIcon);
        awardsIcon = findViewById(R.id.awardsIcon);
        insuranceIcon = findViewById(R.id.insuranceIcon);
        vaccineIcon = findViewById(R.id.vaccineIcon);
        physicianIcon = findViewById(R.id.physicianIcon);
        secretIcon = findViewById(R.id.secretIcon);
        emergencyIcon = findViewById(R.id.emergencyIcon);
        surgeryIcon = findViewById(R.id.surgeryIcon);

        homeText = findViewById(R.id.homeText);
        newsText = findViewById(R.id.newsText);
        eventsText = findViewById(R.id.eventsText);
        videosText = findViewById(R.id.videosText);
        moreText = findViewById(R.id.moreText);
        awardsText = findViewById(R.id.awardsText);
        insuranceText = findViewById(R.id.insuranceText);
        vaccineText = findViewById(R.id.vaccineText);
        physicianText = findViewById(R.id.physicianText);
        secretText = findViewById(R.id.secretText);
        emergencyText = findViewById(R.id.emergencyText);
        surgeryText = findViewById(R.id.surgeryText);

        infoLayout = findViewById(R.id.info_layout);
        infoDetails = findViewById(R.id.info_details);

        //setting onclicklistener on bottom bar
        homeBottom.setOnClickListener(this);
        newsBottom.setOnClickListener(this);
        videosBottom.setOnClickListener(this);
        eventsBottom.setOnClickListener(this);
        awardsBottom.setOnClickListener(this);
        moreBottom.setOnClickListener(this);
        insuranceBottom.setOnClickListener(this);
        vaccineBottom.setOnClickListener(this);
        physicianBottom.setOnClickListener(this);
        secretBottom.setOnClickListener(this);
        emergencyBottom.setOnClickListener(this);
        surgeryBottom.setOnClickListener(this);
        // The more tab, index 11, is hidden in the notification variant and shown otherwise.
        moreBottom.setVisibility(isFromNotification() ? View.GONE : View.VISIBLE);

        //setting customize bottombar text from session
        videosText.setText(session.getString("BOTTOMBAR_POS_3", this.getString(R.string.allergy)));
        eventsText.setText(session.getString("BOTTOMBAR_POS_4", this.getString(R.string.medicine)));
        awardsText.setText(session.getString("BOTTOMBAR_POS_5", this.getString(R.string.medical)));


        viewPager = findViewById(R.id.viewPager);
        // The adapter receives the notification flag so it can build pages for either variant.
        // Page indices must line up with the twelve-position mapping used by the bar.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), isFromNotification());
        viewPager.setAdapter(pagerAdapter);
        // Sets the offscreen limit to the page count, so every page stays alive once created
        // instead of being rebuilt when the user swipes away from it.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(0);
        // When the adapter has pages, the check passes right after setCurrentItem(0), so the home
        // tab starts highlighted and titled.
        if (viewPager.getCurrentItem() == 0)
            setBackgroundColor(0);

        // An optional starting tab. For any non-zero index, the pager jumps there and the matching
        // highlight is applied. Because scrollToSpecificPosition isn't called on this path, tabs 3
        // to 5 keep the resource title rather than the session label.
        int currentTabIndex = getIntent().getIntExtra("currentTabIndex", 0);
        if (currentTabIndex != 0) {
            viewPager.setCurrentItem(currentTabIndex);
            setBackgroundColor(currentTabIndex);
            // The 200 ms delay lets the bar be laid out before fullScroll measures it. This path
            // always scrolls fully right, whatever the index.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 200);
        }
        // Must run after the bar views are bound, because it only changes their visibility.
        checkInsurancetableexistOrNot();

        infoDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });
    }

    /** The read-only view opened from the lock screen; MainActivity, the editable one, says false. */
    protected boolean isFromNotification() {
        return true;
    }

    /**
     * Inflates info_dialog_box with no parent and shows it as the view of an AlertDialog. The
     * dialog has no buttons, so it closes through the default cancel behaviour.
     */
    private void showInfoDialog() {
        View curSmsView = LayoutInflater.from(this).inflate(R.layout.info_dialog_box, null, false);

        AlertDialog curSmsDialog = new AlertDialog.Builder(this)
                .setView(curSmsView)
                .show();
    }

    /**
     * Sets the visibility of nine tabs from session flags. Home, news and more are not touched
     * here. A database probe runs afterwards and can then hide the six extended tabs regardless of
     * their flags.
     */
    protected void checkInsurancetableexistOrNot() {

        // Each flag maps to one container. The allergies, medicine and diseases flags control the
        // videos, events and awards containers, which match the labels at positions 3 to 5.
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_INSURANCE")) {
            insuranceBottom.setVisibility(View.VISIBLE);
        } else {
            insuranceBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_VACCINE")) {
            vaccineBottom.setVisibility(View.VISIBLE);
        } else {
            vaccineBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_PHYSICIAN")) {
            physicianBottom.setVisibility(View.VISIBLE);
        } else {
            physicianBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_SECRET")) {
            secretBottom.setVisibility(View.VISIBLE);
        } else {
            secretBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_ALLERGIES")) {
            videosBottom.setVisibility(View.VISIBLE);
        } else {
            videosBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_MEDICINE")) {
            eventsBottom.setVisibility(View.VISIBLE);
        } else {
            eventsBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_DISEASES")) {
            awardsBottom.setVisibility(View.VISIBLE);
        } else {
            awardsBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_EMERGENCY")) {
            emergencyBottom.setVisibility(View.VISIBLE);
        } else {
            emergencyBottom.setVisibility(View.GONE);
        }
        if (session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_SURGERY")) {
            surgeryBottom.setVisibility(View.VISIBLE);
        } else {
            surgeryBottom.setVisibility(View.GONE);
        }

        // probe the insurance table; a database error means the extra tables are missing
        try {
            // The query result is discarded. Only whether it throws matters.
            GenericDataSource.getInstance(this).getDataWithTag("Insurance", "");
        } catch (Exception e) {
            // Only SQLite and SQL exceptions hide the six extended tabs: insurance, vaccine,
            // physician, secret, emergency and surgery. Any other exception is swallowed and
            // leaves the flag-based visibility in place. This block must come after the flag
            // checks so that hiding wins over a true flag.
            if (e instanceof SQLiteException || e instanceof SQLException) {
                insuranceBottom.setVisibility(View.GONE);
                vaccineBottom.setVisibility(View.GONE);
                physicianBottom.setVisibility(View.GONE);
                secretBottom.setVisibility(View.GONE);
                emergencyBottom.setVisibility(View.GONE);
                surgeryBottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every case runs the same three steps with the tab's fixed index, for example the vaccine
        // container uses 6. setBackgroundColor has to run before scrollToSpecificPosition, because
        // the latter overwrites the title for positions 3 to 5 with the session label. In the
        // reverse order, the resource string would win.
        switch (v.getId()) {
            case R.id.home_bottom:
                setBackgroundColor(0);
                scrollToSpecificPosition(0, homeBottom);
                viewPager.setCurrentItem(0);
                break;

            case R.id.news_bottom:
                setBackgroundColor(1);
                scrollToSpecificPosition(1, newsBottom);
                viewPager.setCurrentItem(1);
                break;
            case R.id.videos_bottom:
                setBackgroundColor(3);
                scrollToSpecificPosition(3, videosBottom);
                viewPager.setCurrentItem(3);
                break;
            case R.id.events_bottom:
                setBackgroundColor(4);
                scrollToSpecificPosition(4, eventsBottom);
                viewPager.setCurrentItem(4);
                break;

            case R.id.awards_bottom:
                setBackgroundColor(5);
                scrollToSpecificPosition(5, awardsBottom);
                viewPager.setCurrentItem(5);
                break;

            case R.id.more_bottom:
                setBackgroundColor(11);
                scrollToSpecificPosition(11, moreBottom);
                viewPager.setCurrentItem(11);
                break;


            case R.id.insurance_bottom:
                setBackgroundColor(2);
                scrollToSpecificPosition(2, insuranceBottom);
                viewPager.setCurrentItem(2);
                break;

            case R.id.vaccine_bottom:
                setBackgroundColor(6);
                scrollToSpecificPosition(6, vaccineBottom);
                viewPager.setCurrentItem(6);
                break;

            case R.id.physician_bottom:
                setBackgroundColor(7);
                scrollToSpecificPosition(7, physicianBottom);
                viewPager.setCurrentItem(7);
                break;

            case R.id.secret_bottom:
                setBackgroundColor(8);
                scrollToSpecificPosition(8, secretBottom);
                viewPager.setCurrentItem(8);
                break;

            case R.id.emergency_bottom:
                setBackgroundColor(9);
                scrollToSpecificPosition(9, emergencyBottom);
                viewPager.setCurrentItem(9);
                break;

            case R.id.surgery_bottom:
                setBackgroundColor(10);
                scrollToSpecificPosition(10, surgeryBottom);
                viewPager.setCurrentItem(10);
                break;

        }

    }

    String lat = "", lon = "";


    /**
     * Three scroll bands: positions 8 and above jump fully right, positions 2 and below jump fully
     * left, and positions 3 to 7 use smoothScrollTo with x = pos * 120 pixels. For example,
     * position 5 scrolls to x = 600, and position 7 scrolls to x = 840.
     */
    private void scrollToSpecificPosition(int pos, LinearLayout view) {
        // For every position except 8, a new TabClick is posted to the activity-scoped
        // GenericViewModel, so anything observing that model sees each tab change. Failures are
        // only logged.
        if (pos != 8) {
            try {
                GenericViewModel genericViewModel = ViewModelProviders.of(this).get(GenericViewModel.class);
                genericViewModel.select(new TabClick());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pos >= 8) {
            // The 100 ms delay defers fullScroll until after the current click has been handled
            // and the bar has settled.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);

        } else if (pos <= 2) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_LEFT);
                }
            }, 100);
        } else {
            // The y argument is the tab's own Y position. A horizontal scroll view only moves
            // along x, so the x value sets where the bar ends up.
            scrollView.smoothScrollTo(pos * 120, (int) view.getY());
        }

        // Only positions 3 to 5 have user-renamable labels. These lines replace the title that
        // setBackgroundColor just set, so that it matches the custom bar text.
        switch (pos) {
            case 3:
                getSupportActionBar().setTitle(session.getString("BOTTOMBAR_POS_3", this.getString(R.string.allergy)));
                break;
            case 4:
                getSupportActionBar().setTitle(session.getString("BOTTOMBAR_POS_4", this.getString(R.string.medicine)));
                break;
            case 5:
                getSupportActionBar().setTitle(session.getString("BOTTOMBAR_POS_5", this.getString(R.string.medical)));
                break;
        }
    }

    /**
     * Highlights one tab and sets the toolbar title from a resource string. The selected text and
     * icon get colorPrimary, and every other text is set to black. Positions outside 0 to 11 match
     * no case and leave the bar unchanged.
     */
    public void setBackgroundColor(int pos) {


        switch (pos) {
            case 0:
                // Arguments follow setTextViewColor's parameter order, which is the position order
                // 0 to 11. The single colorPrimary entry therefore sits at argument index pos,
                // here the first.
                setTextViewColor(getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                // SRC_IN tints the icon's opaque pixels with the given color. The transparent
                // argb(0,0,0,0) filter uses the default SRC_ATOP mode with a zero-alpha color,
                // which leaves the drawable's own colors visible. So home, news, videos, events
                // and awards show their native artwork when unselected, while the six extended
                // icons are forced to black.
                homeIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                getSupportActionBar().setTitle(getString(R.string.profile));
                break;

            case 1:
                // News, position 1: colorPrimary is at argument index 1, and the other eleven
                // labels are black.
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                getSupportActionBar().setTitle(getString(R.string.contact));
                break;
            case 2:
                // Insurance is position 2, so colorPrimary is the third argument even though the
                // insurance field appears later in the field list.
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                getSupportActionBar().setTitle(getString(R.string.insurace));
                break;
            case 3:
                // Videos at position 3 is titled with the allergy resource here.
                // scrollToSpecificPosition may then replace that title with the session label.
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                getSupportActionBar().setTitle(getString(R.string.allergy));
                break;
            case 4:
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                getSupportActionBar().setTitle(getString(R.string.medicine));
                break;
            case 5:
                // Awards, position 5: the title comes from the medicel_doctor resource unless a
                // session label replaces it afterwards.
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                getSupportActionBar().setTitle(getString(R.string.medicel_doctor));
                break;

            case 6:
                // From position 6 through 10, the more icon is tinted black with SRC_IN. In cases
                // 0 to 5, it gets the transparent filter and keeps its own artwork.
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setTitle(getString(R.string.syringe));
                break;
            case 7:
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setTitle(getString(R.string.physician));
                break;
            case 8:
                // Secret, position 8: this is the one tab for which scrollToSpecificPosition does
                // not post a TabClick to the view model.
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setTitle(getString(R.string.secret));
                break;

            case 9:
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setTitle(getString(R.string.emergency));
                break;

            case 10:
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary),
                        getResources().getColor(color.black));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setTitle(getString(R.string.surgery));
                break;

            case 11:
                // More, position 11: colorPrimary is the last argument, and the icon is tinted
                // with SRC_IN like the extended tabs.
                setTextViewColor(getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.black),
                        getResources().getColor(color.colorPrimary));
                homeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                newsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                videosIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                eventsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                awardsIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                insuranceIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                vaccineIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                physicianIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                secretIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                emergencyIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                surgeryIcon.setColorFilter(getResources().getColor(color.black), PorterDuff.Mode.SRC_IN);
                moreIcon.setColorFilter(getResources().getColor(color.colorPrimary), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setTitle(getString(R.string.more));
                break;
        }
    }

    /**
     * Parameters are ordered by pager position, from home 0 to more 11, not by field declaration
     * order. Every setBackgroundColor case depends on this order to put colorPrimary in the right
     * slot.
     */
    private void setTextViewColor(int homeColor, int newsColor, int insuranceColor, int videosColor, int eventsColor,
                                  int awardsColor, int vaccineColor, int physicianColor, int secretColor,
                                  int emergencyColor, int surgeryColor, int moreColor) {
        homeText.setTextColor(homeColor);
        newsText.setTextColor(newsColor);
        insuranceText.setTextColor(insuranceColor);
        videosText.setTextColor(videosColor);
        eventsText.setTextColor(eventsColor);
        awardsText.setTextColor(awardsColor);
        vaccineText.setTextColor(vaccineColor);
        physicianText.setTextColor(physicianColor);
        secretText.setTextColor(secretColor);
        emergencyText.setTextColor(emergencyColor);
        surgeryText.setTextColor(surgeryColor);
        moreText.setTextColor(moreColor);
    }

    private void focusNotificationsIfRequested(Intent intent) {

    }


    /**
     * This activity doesn't call setIntent, so getIntent() elsewhere keeps returning the launching
     * intent, and a new currentTabIndex is not applied to the pager here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        focusNotificationsIfRequested(intent);
    }


    /**
     * Forwards permission results unchanged to the pager adapter, which handles them for its
     * pages.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        pagerAdapter.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Asks for the floating icon to be shown again when the user leaves with back. onPause
        // below sends the same broadcast when the activity is paused.
        if(isLockScreenEnable){
            Intent broadcastIntent = new Intent("tech.melvirix.emergencyinformation.ACTION_SHOW_FLOATING_ICON");
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the hide broadcast in onResume, so the icon reappears whenever this screen
        // leaves the foreground.
        if(isLockScreenEnable){
            Intent broadcastIntent = new Intent("tech.melvirix.emergencyinformation.ACTION_SHOW_FLOATING_ICON");
            sendBroadcast(broadcastIntent);
        }

        try {
            // Stops proximity updates while in the background. This also means a near reading that
            // dimmed the screen is never followed by a far reading until the activity resumes.
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isLockScreenEnable){
            Intent broadcastIntent = new Intent("tech.melvirix.emergencyinformation.ACTION_HIDE_FLOATING_ICON");
            sendBroadcast(broadcastIntent);
        }

        try {
            // Registration happens on each resume, matching the unregister in onPause. If
            // sensorManager is null because the onCreate lookup failed, the resulting exception is
            // logged and the screen works without proximity handling.
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Any reading below the sensor's maximum range counts as near. For example, with a 5
            // cm maximum, a reading of 0 is near and a reading of 5 is far. Sensors that report
            // only two values therefore toggle cleanly between the branches.
            if (event.values[0] < proximity.getMaximumRange()) {
                //near
                params.screenBrightness = 0.005f;
                getWindow().setAttributes(params);

                LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.linear_scroll);
                // Disables every direct child of linear_scroll, and FLAG_NOT_TOUCHABLE then makes
                // the whole window ignore touch input while something is near.
                for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                    bottomLayout.getChildAt(i).setEnabled(false);
                }
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);// disabled
            } else {
                //far
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(params);

                LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.linear_scroll);
                for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                    bottomLayout.getChildAt(i).setEnabled(true);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Accuracy changes are ignored. Only the raw distance value in onSensorChanged decides between
     * near and far.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
