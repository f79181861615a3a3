/*
 * Shows the profile tagged "self" as a read-only card: name, date of birth with computed age,
 * organ donor status, body measurements, blood pressure, contact details, photo, a general
 * practitioner block and an optional recorded audio message. retrieveData fills every view and
 * runs again whenever the data source commits a transaction (this fragment is registered as its
 * transaction listener) or the activity-wide view model posts a HideShow value. One MediaPlayer is
 * owned by the fragment; the play/pause handler, the seek bar runnable, the completion listener
 * and the lifecycle callbacks all share the isPlaying flag and must keep it in step with the
 * player. Tapping the GP phone number places a call once CALL_PHONE is granted, and asks for that
 * permission first otherwise. Each refresh also publishes the displayed name and a text summary in
 * the static profileName and profileDetails fields.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteTransactionListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.model.livedata.HideShow;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Acts as its own SQLiteTransactionListener so that data source commits refresh the card, and as
 * its own click listener, which handles only the play/pause button.
 */
public class ProfileFragment extends Fragment implements SQLiteTransactionListener, View.OnClickListener {
    // Database
    private ProfileDataSource dataSource;

    private TextView name, dateOfBirth, organDonor, bloodType, height, weight, pressure, extra, address, phone;
    private ImageView image, playPause;
    private LinearLayout extraLayout, seekbarLayout;
    private LinearLayout profilePressureLayout;
    private SeekBar seekbar;
    private MediaPlayer mediaPlayer;
    private TextView time;
    private TextView timer;
    /**
     * True from a start tap until the next pause tap, completion, onPause or audio reload; onClick
     * uses it to choose between start and pause.
     */
    private boolean isPlaying = false;
    /**
     * Bound to the looper of the thread that creates the fragment; seekBarRunnable is posted to
     * and removed from this handler.
     */
    private Handler handler = new Handler();

    //Session Manager
    private SessionManager session;
    /**
     * Built from the stored height in retrieveData, then compared against the zero forms to decide
     * whether N/A is shown.
     */
    private String textHeightString;

    private boolean isDialogOpen;
    private AlertDialog ad;

    // Fab
    private FloatingActionButton fab;
    private NestedScrollView nestedScrollView;

    // General Practitioner
    private TextView tvGeneralPractitioner;
    private LinearLayout layoutGpContainer, layoutGpName, layoutGpPhone;
    private TextView gpName, gpPhone, gpExtra;
    private LinearLayout layoutGpExtra;


    /**
     * Overwritten at the end of every retrieveData with the text the name view shows at that
     * moment.
     */
    public static String profileName;
    public static String profileDetails;

    /**
     * Taken from the fragment arguments in retrieveData; when true the play button and the edit
     * button are hidden.
     */
    private boolean isFromNotification;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        //Session manager
        session = SessionManager.getInstance(getContext());

        name = view.findViewById(R.id.name);
        dateOfBirth = view.findViewById(R.id.dateOfBirth);
        organDonor = view.findViewById(R.id.organDonor);
        bloodType = view.findViewById(R.id.bloodType);
        height = view.findViewById(R.id.height);
        weight = view.findViewById(R.id.weight);
        pressure = view.findViewById(R.id.pressure);
        extra = view.findViewById(R.id.extra);
        address = view.findViewById(R.id.address);
        phone = view.findViewById(R.id.phone);
        image = view.findViewById(R.id.image);
        extraLayout = view.findViewById(R.id.extra_layout);
        time = view.findViewById(R.id.time);
        seekbarLayout = view.findViewById(R.id.seekbar_layout);
        seekbar = view.findViewById(R.id.seekbar);
        playPause = view.findViewById(R.id.play_pause);
        nestedScrollView = view.findViewById(R.id.nested_scroll_view);
        fab = view.findViewById(R.id.fab);

        // GP
        tvGeneralPractitioner = view.findViewById(R.id.tv_general_practitioner);
        layoutGpContainer = view.findViewById(R.id.layout_gp_container);
        layoutGpName = view.findViewById(R.id.layout_gp_name);
        layoutGpPhone = view.findViewById(R.id.layout_gp_phone);
        layoutGpExtra = view.findViewById(R.id.layout_gp_extra);
        profilePressureLayout = view.findViewById(R.id.profile_pressure_layout);
        gpName = view.findViewById(R.id.gp_name);
        gpPhone = view.findViewById(R.id.gp_phone);
        gpExtra = view.findViewById(R.id.gp_extra);


        dataSource = ProfileDataSource.getInstance(getContext());
        // Registration makes onCommit refresh the card after each commit; onDestroyView removes it
        // so the data source stops calling into a fragment whose views are gone.
        dataSource.addListener(this);

        // Must run after every findViewById above, because it writes into those views and may
        // create the media player.
        retrieveData();

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the player; the progress set by seekBarRunnable
                // arrives with fromUser false, so it does not seek back into the player.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playPause.setOnClickListener(this);


        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        //Listen for live data updates
        listenLiveData();

        //Set FAB listener
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One edit screen is started for each profile tagged "self", each given the
                // Profile as "data" with "isEdit" set to true.
                List<Profile> list = dataSource.getProfileWithTag("self");

                for (Profile profile : list) {
                    Intent intent = new Intent(getContext(), PersonalInfoAcitvity.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("data", profile);
                    startActivity(intent);
                }

            }
        });

        return view;
    }


    private void listenLiveData() {
        GenericViewModel genericViewModel;
        // The view model is scoped to the activity, so values posted by other fragments of that
        // activity reach this observer; the observer is tied to the view lifecycle and stops with
        // the view.
        genericViewModel = ViewModelProviders.of(getActivity()).get(GenericViewModel.class);
        genericViewModel.getSelected().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                // Only HideShow values trigger a refresh; any other value type posted to the same
                // LiveData is ignored here.
                if (o instanceof HideShow) {
                    retrieveData();
                }
            }
        });
    }


    private void retrieveData() {
        // Every view is overwritten once per profile, so with several "self" profiles the last
        // one's values remain; with none, the views keep their previous text while the
        // notification flag, the button and the static strings are still updated below.
        List<Profile> list = dataSource.getProfileWithTag("self");

        for (Profile profile : list) {
            if (profile.getName() != null && !profile.getName().isEmpty()) {
                name.setText(profile.getName());
            } else {
                name.setText("Lorem Ipsum");
            }

            // The stored date is parsed with the US pattern "EEE, MMM d, yyyy" and re-formatted as
            // "dd,MM,yyyy", so after the split array[0] is the day, array[1] the month and
            // array[2] the year, passed to getAge in year, month, day order.
            if (Utility.getDate(profile.getDateOfBirth()) != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
                Date myDate = null;
                try {
                    myDate = simpleDateFormat.parse(profile.getDateOfBirth());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long lngDate = myDate.getTime();

                SimpleDateFormat day = new SimpleDateFormat("dd,MM,yyyy", Locale.US);
                String dayString = day.format(lngDate);

                String[] array = dayString.split(",");

                SimpleDateFormat de = new SimpleDateFormat("EEE,d MMM, yyyy", Locale.GERMAN);
                Locale nl = new Locale("nl", "NL");
                SimpleDateFormat nl_date = new SimpleDateFormat("EEE, d MMM yyyy", nl);
                Locale it = new Locale("it", "IT");
                SimpleDateFormat it_date = new SimpleDateFormat("EEE,d MMM yyyy", it);
                Locale fr = new Locale("fr", "FR");
                SimpleDateFormat fr_date = new SimpleDateFormat("EEE,d MMM yyyy", fr);
                Locale tk = new Locale("tr", "TR");
                SimpleDateFormat tk_date = new SimpleDateFormat("dd.MM.yyyy", tk);

                // The session language picks the display pattern: "de", "nl", "it" and "fr" use
                // their locale's day and month names, "tr" uses a numeric day.month.year form, and
                // any other code shows the stored string unchanged; each case appends the age and
                // the localized "years" word in parentheses.
                String code = session.getLanguage();
                switch (code) {
                    case "de":
                        dateOfBirth.setText(de.format(lngDate) + " ( " + getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0])) + " " + getString(R.string.years) + " )");
                        break;
                    case "nl":
                        dateOfBirth.setText(nl_date.format(lngDate) + " ( " + getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0])) + " " + getString(R.string.years) + " )");
                        break;
                    case "it":
                        dateOfBirth.setText(it_date.format(lngDate) + " ( " + getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0])) + " " + getString(R.string.years) + " )");
                        break;
                    case "fr":
                        dateOfBirth.setText(fr_date.format(lngDate) + " ( " + getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0])) + " " + getString(R.string.years) + " )");
                        break;
                    case "tr":
                        dateOfBirth.setText(tk_date.format(lngDate) + " ( " + getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0])) + " " + getString(R.string.years) + " )");
                        break;
                    default:
                        dateOfBirth.setText(profile.getDateOfBirth() + " ( " + getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0])) + " " + getString(R.string.years) + " )");
                        break;
                }
            } else {
                dateOfBirth.setText("N/A");
            }

            if (profile.getDonor() == 1) {
                organDonor.setText(getString(R.string.organDonor));
            } else {
                organDonor.setText(getString(R.string.organKeeper));
            }
            // The customize flags only switch visibility; the text is filled either way, so
            // turning a flag back on shows current data.
            boolean organDonorVisibility = session.getCustomizeBoolean("CUSTOMIZE_PROFILE_ORGAN");
            if (organDonorVisibility) {
                organDonor.setVisibility(View.VISIBLE);
            } else {
                organDonor.setVisibility(View.GONE);
            }

            boolean ageVisibility = session.getCustomizeBoolean("CUSTOMIZE_PROFILE_AGE");
            if (ageVisibility) {
                dateOfBirth.setVisibility(View.VISIBLE);
            } else {
                dateOfBirth.setVisibility(View.GONE);
            }

            if (profile.getHeight() != null && !profile.getHeight().isEmpty()) {
                // The height is stored as two comma-separated numbers; a first number of 20 or
                // more is treated as centimetres and sets the session height type to 1, a smaller
                // one as feet and inches with type 0. For example "5,11" shows "5 ft 11 in" and
                // "180,0" shows "180 cm".
                String[] array = profile.getHeight().split(",");
                int h = Integer.parseInt(array[0]);
                if (h >= 20) {
                    session.setHeightType(1);
                } else {
                    session.setHeightType(0);
                }
                // The session height type written just above is read back here, so it always
                // matches the value of the stored first number.
                if (session.getHeightType() == 0) {
                    textHeightString = array[0] + " ft " + array[1] + " in";
                } else {
                    textHeightString = array[0] + " cm";
                }

                // A height of zero in either unit is shown as N/A rather than as a measurement.
                if (textHeightString.equals("0 ft 0 in") || textHeightString.equals("0 cm")) {
                    height.setText("N/A");
                } else {
                    height.setText(textHeightString);
                }
            } else {
                height.setText("N/A");
            }


            if (profile.getPhone() != null && !profile.getPhone().isEmpty()) {
                phone.setText(profile.getPhone());
            } else {
                phone.setText("N/A");
            }


            // Stored codes "0", "1" and "2" map to high, normal and low pressure; any other value
            // leaves the pressure text as it was.
            if (profile.getPressure().equals("0")) {
                pressure.setText(getText(R.string.high_pressure));
            } else if (profile.getPressure().equals("1")) {
                pressure.setText(getText(R.string.normal_pressure));
            } else if (profile.getPressure().equals("2")) {
                pressure.setText(getText(R.string.low_pressure));
            }

            // This flag hides the whole pressure row, label included, not only the value.
            boolean pressureVisibility = session.getCustomizeBoolean("CUSTOMIZE_PROFILE_PRESSURE");
            if (pressureVisibility) {
                profilePressureLayout.setVisibility(View.VISIBLE);
            } else {
                profilePressureLayout.setVisibility(View.GONE);
            }

            // A null extra becomes an empty string; the row itself is hidden below when the stored
            // value is null or empty.
            extra.setText(profile.getExtra() == null ? "" : profile.getExtra().trim());

            if (profile.getExtra() != null && !profile.getExtra().isEmpty()) {
                extraLayout.setVisibility(View.VISIBLE);
            } else {
                extraLayout.setVisibility(View.GONE);
            }

            // The photo is replaced only when image bytes exist, so a profile without one keeps
            // whatever image the view already shows.
            if (profile.getBlob() != null) {
                image.setImageBitmap(convertToBitmap(profile.getBlob()));
            }

            if (profile.getWeight() != null && !profile.getWeight().isEmpty()) {
                // A weight of just " kg" has a unit but no number, so it is shown as N/A.
                if (profile.getWeight().equals(" kg")) {
                    weight.setText("N/A");
                } else {
                    weight.setText(profile.getWeight());
                }
            } else {
                weight.setText("N/A");
            }

            if (profile.getBloodGroup() != null && !profile.getBloodGroup().isEmpty()) {
                bloodType.setText(profile.getBloodGroup());
            } else {
                bloodType.setText("N/A");
            }

            if (profile.getAddress() != null && !profile.getAddress().isEmpty()) {
                address.setText(profile.getAddress());
            } else {
                address.setText("N/A");
            }

            // General Practitioner
            if ((profile.getGpName() != null && !profile.getGpName().isEmpty())
                    || (profile.getGpPhone() != null && !profile.getGpPhone().isEmpty())
                    || (profile.getGpExtra() != null && !profile.getGpExtra().isEmpty())) {
                // The GP heading and container appear if at least one of name, phone or extra is
                // non-empty; each of the three rows is then shown or hidden on its own below.
                tvGeneralPractitioner.setVisibility(View.VISIBLE);
                layoutGpContainer.setVisibility(View.VISIBLE);
            } else {
                tvGeneralPractitioner.setVisibility(View.GONE);
                layoutGpContainer.setVisibility(View.GONE);
            }

            // GP Name
            if (profile.getGpName() != null && !profile.getGpName().isEmpty()) {
                layoutGpName.setVisibility(View.VISIBLE);
                gpName.setText(profile.getGpName());
            } else {
                layoutGpName.setVisibility(View.GONE);
            }

            // GP Phone
            if(profile.getGpPhone()!= null && !profile.getGpPhone().isEmpty()){
                // The number is kept in a field because the permission result callback arrives
                // later and must dial the same number the user tapped.
                phoneNumber = profile.getGpPhone();
                layoutGpPhone.setVisibility(View.VISIBLE);
                gpPhone.setText(profile.getGpPhone());
                // Blue, underlined text marks the number as tappable.
                gpPhone.setTextColor(Color.BLUE);
                gpPhone.setPaintFlags(gpPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                gpPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkPermission()){
                            callNumber(phoneNumber);
                        }else{
                            requestPermission();
                        }
                    }
                });
            }else{
                layoutGpPhone.setVisibility(View.GONE);
            }

            // Gp Extra
            if (profile.getGpExtra() != null && !profile.getGpExtra().isEmpty()) {
                layoutGpExtra.setVisibility(View.VISIBLE);
                gpExtra.setText(profile.getGpExtra().trim());
            } else {
                layoutGpExtra.setVisibility(View.GONE);
            }


            // Audio Message
            if (profile.getAudioPath() != null && !profile.getAudioPath().isEmpty()) {

                // The play button appears only when the audio file exists; playAudioFile prepares
                // it in the background, and the duration and seek range are filled when
                // preparation ends.
                if (Utility.isFileExist(profile.getAudioPath())) {
                    playPause.setVisibility(View.VISIBLE);
                    playAudioFile(profile.getAudioPath());
                } else {
                    playPause.setVisibility(View.GONE);
                    hideSeekBar();
                }

            } else {
                playPause.setVisibility(View.GONE);
                hideSeekBar();
            }
        }

        // Read after the loop so the hiding below applies on every refresh, including when no
        // "self" profile exists.
        if(getArguments()!=null){
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }


        // Hide Play button and Edit Button if data come from Notifications

        if(isFromNotification) {
            // This overrides the visibility set in the audio branch above.
            playPause.setVisibility(View.GONE);
        }

        // Hide/Show Edit Button
        if(isFromNotification) {
            fab.hide();
        }else{
            fab.show();
        }

        //Set current  information
        profileName = name.getText().toString();
        profileDetails = getString(R.string.age) + " "
                + dateOfBirth.getText().toString() + "\n"
                + getString(R.string.weightTitle) + " : " + weight.getText().toString() + "\n"
                + getString(R.string.height) + " : " + height.getText().toString() + "\n"
                + getString(R.string.blood_type) + " : " + bloodType.getText().toString() + "\n"
                + getString(R.string.addr) + " " + address.getText().toString() + "\n"
                + getString(R.string.phn) + " " + phone.getText().toString() + "\n"
                + getString(R.string.pressure) + " " + pressure.getText().toString() + "\n";


    }


    /**
     * Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    private Bitmap convertToBitmap(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Subtracts the birth year from the current year, then takes one off if this year's birthday
     * has not come yet: an earlier month, or the same month with an earlier day. A birthday on
     * today's date counts as reached.
     */
    private String getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months start at zero, so the one-based month from the formatted date is reduced
        // by one.
        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
            age--;
        } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        Integer ageInt = age;

        return ageInt.toString();
    }


    @Override
    public void onBegin() {

    }

    /**
     * Any commit on the data source, not only one touching the "self" profile, reloads the whole
     * card.
     */
    @Override
    public void onCommit() {
        retrieveData();
    }

    @Override
    public void onRollback() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in onCreateView, so each view creation registers once and each
        // view destruction unregisters once.
        dataSource.removeListener(this);
    }

    @Override
    public void onPause() {
        // Pauses playback and stops the progress updates while the fragment is not in front. The
        // controls go back to play, so one tap resumes.
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            handler.removeCallbacks(seekBarRunnable);
            isPlaying = false;
            playPause.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
            hideSeekBar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped before release, and pending progress updates are removed so the
        // runnable no longer reads the player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            handler.removeCallbacks(seekBarRunnable);
        }
    }


    /**
     * Creates a new player for the given file each time the card refreshes with an existing audio
     * path.
     */
    private void playAudioFile(String path) {
        try {
            // A reload releases the player it replaces, and the controls go back to play.
            if (mediaPlayer != null) {
                handler.removeCallbacks(seekBarRunnable);
                mediaPlayer.release();
                isPlaying = false;
                playPause.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
            }
            // prepareAsync returns at once; the duration label and the seek bar range are set in
            // onPrepared when the file is ready.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Shows the total length of the recording, formatted by Utility from
                    // milliseconds.
                    time.setText(Utility.getSeconAndMinute(mp.getDuration()));
                    seekbar.setMax(mp.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        isPlaying = false;
                        playPause.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
                        // Rewinding both the player and the bar makes the next tap play from the
                        // start.
                        mp.seekTo(0);
                        seekbar.setProgress(0);
                        handler.removeCallbacks(seekBarRunnable);
                        hideSeekBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-posts itself with no delay, so it copies the playback position into the seek bar on every
     * turn of the handler's looper until removeCallbacks is called on pause, completion, onPause,
     * reload or onDestroy.
     */
    private Runnable seekBarRunnable = new Runnable() {
        @Override
        public void run() {
            seekbar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 0);
        }
    };


    private void hideSeekBar() {
        seekbarLayout.setVisibility(View.GONE);
    }

    private void showSeekBar() {
        seekbarLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Only the play/pause button is routed here; other views use their own listeners.
        if (v.getId() == R.id.play_pause) {
            if (!isPlaying) {
                isPlaying = true;
                // While playing, the button shows the stop icon and the seek bar is visible;
                // progress updates start at once.
                playPause.setImageDrawable(getResources().getDrawable(R.drawable.stop));
                mediaPlayer.start();
                showSeekBar();
                handler.postDelayed(seekBarRunnable, 0);
            } else {
                isPlaying = false;
                playPause.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
                mediaPlayer.pause();
                hideSeekBar();
                handler.removeCallbacks(seekBarRunnable);
            }
        }
    }


    //Permission
    private static final int RequestPermissionCode = 1252;
    /**
     * Starts empty and is set whenever retrieveData finds a GP phone number.
     */
    private String phoneNumber = "";
    private TextView submit;

    private void callNumber(String phoneNumber) {
        // ACTION_CALL dials directly without a confirmation screen and needs CALL_PHONE, which is
        // why every call here is gated by checkPermission.
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }


    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // The request code is the one matched in onRequestPermissionsResult below.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // An empty result array means no answer was given, so nothing is dialled; only a
                // grant of the first permission dials the stored number.
                if (grantResults.length > 0) {
                    boolean CallPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (CallPermission) {
                        callNumber(phoneNumber);
                    }
                }
                break;
        }
    }
}
