/*
 * Builds the app's settings screen and runs its in-app purchase logic. onCreateView wires each row
 * to an activity, a toggle stored in SessionManager, the language picker, logout, or a
 * storage-gated backup screen, and starts the BillingClient connection. Once billing is ready,
 * queryPurchase fills mSkuDetailsMap and scans purchase history to set the premium flag, while
 * openDialog and launchPurchaseFlow start a purchase whose result returns through
 * onPurchasesUpdated and handlePurchase. The fragment and the rest of the app share state through
 * SessionManager preferences; a preference listener registered while the fragment is visible
 * relaunches MainActivity when the purchase key changes. The context field is set in onAttach, and
 * every later step reads it, so onAttach must run before onCreateView.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.melvirix.emergencyinformation.MainApplication;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.MySQLiteHelper;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.model.livedata.HideShow;
import tech.melvirix.emergencyinformation.model.livedata.TabClick;
import tech.melvirix.emergencyinformation.receiver.NotificationReceiver;
import tech.melvirix.emergencyinformation.receiver.NotificationUtils;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Implements View.OnClickListener only for the eight language buttons, which languageSelectDialog
 * routes here. It is also the PurchasesUpdatedListener: setUpBillingConnection builds the client
 * with setListener(this), so billing-flow results arrive in onPurchasesUpdated.
 */
public class MoreFragment extends Fragment implements View.OnClickListener, PurchasesUpdatedListener {
    private RelativeLayout content;
    private RelativeLayout premiumUpgradeLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout editProfileLayout;
    private RelativeLayout editMsgLayout;
    private RelativeLayout languageLayout;
    private TextView selectedLanguage;
    private TextView appVersion;
    private RelativeLayout screenLock;
    private RelativeLayout logoutLayout;
    private SwitchButton onOffSwitch;
    private SwitchButton screenLockOnOff;
    private RelativeLayout rateUsLayout;
    private PackageInfo pInfo;
    private ProfileDataSource dataSource;
    private RelativeLayout backupRestoreLocal;
    private RelativeLayout backupRestoreGoogleDrive;
    /**
     * Records which backup row was tapped so onRequestPermissionsResult opens the matching screen
     * after the storage permission is granted. Each backup click sets one of these flags true and
     * the other false.
     */
    private boolean localBackup;
    private boolean googleBackup;
    /**
     * Set in onAttach and used for every intent, dialog, toast and service lookup in this
     * fragment.
     */
    private Context context;
    private SessionManager session;
    /**
     * Holds whichever dialog was shown last, premium or language. onClick calls dismiss on it, so
     * it must refer to the language dialog when a language button is tapped.
     */
    private AlertDialog ad;
    private RelativeLayout customizeTypefaceLayout;
    private RelativeLayout customizeDashboardLayout;
    private RelativeLayout notificationScreenLock;
    /**
     * Stops openDialog from stacking a second premium dialog. It is set true after the dialog is
     * shown and reset by the dialog's dismiss listener.
     */
    private boolean isDialogOpen = false;
    private RelativeLayout lockScreen;
    private RelativeLayout insuranceLayout;
    private TextView privacyPolicy;

    /**
     * Filled by fetchPersonalInformation. Each keeps its empty-string default when no matching
     * account or profile exists.
     */
    private String primaryEmail = "";
    private String fullName = "";
    private String address = "";
    private RelativeLayout setPassword;

    /**
     * Request codes for screens started through getActivity().startActivityForResult. Because the
     * host activity starts them rather than this fragment, their results reach onActivityResult
     * here only if the activity passes them on.
     */
    private static final int RESTART_CODE = 3513;
    private static final int CUSTOMIZE_SETTING = 8513;
    private static final int LOCK_SCREEN_CODE = 1513;

    private InterstitialAd mInterstitialAd;

    private BillingClient mBillingClient;
    /**
     * Maps a SKU id to the SkuDetails returned by querySkuDetailsAsync. It stays empty until that
     * asynchronous query succeeds, and launchPurchaseFlow reads its products from it.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * The history scan in queryPurchase treats each of these five product ids as premium. Only
     * ITEM_SKU_PREMIUM and ITEM_SKU_10_COFFEE are queried for details and offered in the purchase
     * dialog.
     */
    private static final String ITEM_SKU_1_COFFEE    = "ice_remove_ads_2.5";
    private static final String ITEM_SKU_10_COFFEE    = "ice_remove_ads_10";
    private static final String ITEM_SKU_50_COFFEE    = "ice_remove_ads_50";
    private static final String ITEM_SKU_100_COFFEE    = "ice_remove_ads_100";
    private static final String ITEM_SKU_PREMIUM    = "ice_premium_upgrade";
    static final int RC_REQUEST = 10001;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Needs the context from onAttach, which runs before onCreateView.
        session = SessionManager.getInstance(context);

        // Opens a new billing connection each time the view is created. When setup succeeds, the
        // history scan may change the premium flag while the screen is visible.
        setUpBillingConnection();

        content = view.findViewById(R.id.content);
        feedbackLayout = view.findViewById(R.id.send_feedback);
        premiumUpgradeLayout = view.findViewById(R.id.premium_upgrade_layout);
        shareLayout = view.findViewById(R.id.share_app);
        editProfileLayout = view.findViewById(R.id.editProfileLayout);
        editMsgLayout = view.findViewById(R.id.editMsgLayout);
        screenLock = view.findViewById(R.id.screen_lock);
        onOffSwitch = view.findViewById(R.id.on_off_switch);
        screenLockOnOff = view.findViewById(R.id.screen_lock_on_off);
        rateUsLayout = view.findViewById(R.id.rate_us);
        languageLayout = view.findViewById(R.id.language_settings);
        selectedLanguage = view.findViewById(R.id.selected_lang);
        appVersion = view.findViewById(R.id.app_version);
        lockScreen = view.findViewById(R.id.lockScreen);
        insuranceLayout = view.findViewById(R.id.insuranceLayout);
        setPassword = view.findViewById(R.id.set_password);
        customizeDashboardLayout = view.findViewById(R.id.customize_dashboard_layout);
        notificationScreenLock = view.findViewById(R.id.notification_screen_lock);
        customizeTypefaceLayout = view.findViewById(R.id.customize_typeface_layout);
        logoutLayout = view.findViewById(R.id.logout_layout);
        privacyPolicy = view.findViewById(R.id.privacy_policy);
        backupRestoreLocal = view.findViewById(R.id.backup_restore_local);
        backupRestoreGoogleDrive = view.findViewById(R.id.backup_restore_google_drive);
        // The lock-screen widget row is shown only on API 22 (LOLLIPOP_MR1) and above.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
            lockScreen.setVisibility(View.GONE);
        }
        else{
            lockScreen.setVisibility(View.VISIBLE);
        }

        dataSource = ProfileDataSource.getInstance(context);
        PackageManager manager = getActivity().getPackageManager();

        String versionName = "";

        // If the package lookup fails, versionName stays empty and the label becomes the version
        // prefix, an empty name and the tier, for example "Version  (Free)".
        try {
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String app_text;
        // The stored purchase flag decides both the upgrade row's visibility and the tier suffix
        // in the version label.
        if(session.isAppPurchase()){
            premiumUpgradeLayout.setVisibility(View.GONE);
            app_text = "(Premium)";
        }
        else{
            premiumUpgradeLayout.setVisibility(View.VISIBLE);
            app_text = "(Free)";
        }

        // The set-password row is offered only while no screen lock has been configured.
        if(!session.isScreeenLockEnable()){
            setPassword.setVisibility(View.VISIBLE);
        }else{
            setPassword.setVisibility(View.GONE);
        }

        // Joins the version string resource, versionName and the tier label with spaces;
        // versionName 1.0 on a free install gives "<version> 1.0 (Free)".
        String version = getString(R.string.version) + " " + versionName + " " + app_text;
        appVersion.setText(version);

        // The interstitial is loaded here so that it may already be loaded when the notification
        // switch is toggled.
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getString(R.string.int_ad_unit_id));
        mInterstitialAd.loadAd(adRequest);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
            lockScreen.setVisibility(View.GONE);
        }
        else{
            lockScreen.setVisibility(View.VISIBLE);
        }

        customizeTypefaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomizeTypefaceActivity.class);
                // Launched through the activity with RESTART_CODE; an OK result restarts
                // MainActivity on this tab in onActivityResult.
                getActivity().startActivityForResult(intent, RESTART_CODE);
            }
        });

        customizeDashboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomizeSettingActivity.class);
                getActivity().startActivityForResult(intent, CUSTOMIZE_SETTING);
            }
        });

        lockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFloatingIconActivity();

            }
        });

        premiumUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A buyer who reaches this row sees a thank-you message and the main screen is
                // rebuilt, which hides the row.
                if(!session.isAppPurchase()){
                    openDialog();
                }
                else{
                    Toast.makeText(context, "You have already purchase the app. Thanks", Toast.LENGTH_SHORT).show();
                    openMoreFragment();
                }

            }
        });

        setLanguageText(session.getLanguage());

        // The initial state is set before the change listener is attached, so restoring the stored
        // value does not post or cancel a notification or show an ad.
        if(session.isNotificationOn()){
            onOffSwitch.setChecked(true);
        }else{
            onOffSwitch.setChecked(false);
        }

        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    // The preference is saved before callNotificationReciver runs, because that
                    // method posts only when isNotificationOn returns true.
                    session.showNotification();
                    callNotificationReciver();
                }else{
                    // Cancels notification id 111, the same id callNotificationReciver posts under
                    // on API 26 and above.
                    session.clearNotification();
                    ((NotificationManager) Objects.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(111);
                    ((NotificationManager) Objects.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(111);
                }

                // Free users see the interstitial on every toggle, but only if the ad has finished
                // loading; otherwise nothing is shown.
                if(!session.isAppPurchase()){
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }

                }
            }
        });

        // As with the notification switch, the stored value is applied before the listener is
        // attached so it is not written back.
        if(session.isScreenLockOn()){
            screenLockOnOff.setChecked(true);
        }else{
            screenLockOnOff.setChecked(false);
        }

        screenLockOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    session.setScreenLockOn(true);
                }else{
                    session.setScreenLockOn(false);
                }
            }
        });

        // Once a lock exists, the setup row is disabled and the on/off toggle becomes usable;
        // without a lock the toggle stays disabled.
        if(session.isScreeenLockEnable()){
            screenLock.setEnabled(false);
            screenLockOnOff.setEnabled(true);
        }else{
            screenLockOnOff.setEnabled(false);
        }

        screenLock.setOnClickListener((View v) -> {

            // Without a configured lock, tapping starts lock setup; with one, it just brings the
            // rows into the locked-configured state.
            if(!session.isScreeenLockEnable()){
                Intent intent = new Intent(context, ActivateLockScreenActivity.class);
                getActivity().startActivityForResult(intent, LOCK_SCREEN_CODE);

            }else {
                screenLock.setEnabled(false);
                screenLockOnOff.setEnabled(true);
            }
        });

        setPassword.setOnClickListener((View v) -> {
            Intent intent = new Intent(context, ActivateLockScreenActivity.class);
            getActivity().startActivityForResult(intent, LOCK_SCREEN_CODE);
        });

        editMsgLayout.setOnClickListener((View v) -> {
            // Editing the default message needs a screen lock, so a user without one is sent to
            // lock setup first. Both paths use LOCK_SCREEN_CODE, so an OK result from either runs
            // the lock-screen branch of onActivityResult.
            if(!session.isScreeenLockEnable()){
                Intent intent = new Intent(context, ActivateLockScreenActivity.class);
                getActivity().startActivityForResult(intent, LOCK_SCREEN_CODE);
            }else {
                Intent intent = new Intent(context, DefaultSms.class);
                getActivity().startActivityForResult(intent, LOCK_SCREEN_CODE);
            }
        });

        languageLayout.setOnClickListener((View v) -> languageSelectDialog());

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener((View v) -> {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.body));
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        });

        editProfileLayout.setOnClickListener((View v) -> {

            // Starts PersonalInfoAcitvity once for each profile tagged "self", passing it in edit
            // mode; with no such profile the tap does nothing.
            List<Profile> profiles = dataSource.getProfileWithTag("self");

            for(Profile profile: profiles) {
                Intent inEdit = new Intent(context, PersonalInfoAcitvity.class);
                inEdit.putExtra("isEdit", true);
                inEdit.putExtra("data", profile);
                startActivity(inEdit);
            }
        });

        // Opens this app's store details page through a market: URI.
        rateUsLayout.setOnClickListener((View v) ->
                openMarket("market://details?id=" + context.getPackageName())
        );

        backupRestoreLocal.setOnClickListener((View v) -> {
            localBackup = true;
            googleBackup = false;
            // Storage access is checked first; if it is missing, the request's result is handled
            // in onRequestPermissionsResult using the flags set above.
            if(checkPermission()){
                openLocalDriveActivity();
            }else{
                requestPermission();
            }
        });

        backupRestoreGoogleDrive.setOnClickListener((View v) -> {
            localBackup = false;
            googleBackup = true;
            if(checkPermission()){
                openGoogleDriveActivity();
            }else{
                requestPermission();
            }
        });

        // The insurance row is always hidden here, even though a click listener is attached below.
        insuranceLayout.setVisibility(View.GONE);

        insuranceLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(context, InsuranceActivity.class);
            startActivity(intent);
        });

        notificationScreenLock.setOnClickListener((View v) -> {
            Intent intent = new Intent(context, AppLockFromLockScreenActivity.class);
            startActivity(intent);
        });

        // Reads the account email and the self profile on every view creation, overwriting the
        // previous values.
        fetchPersonalInformation();

        logoutLayout.setOnClickListener((View v) ->
                openLogoutDialog()
        );

        privacyPolicy.setOnClickListener((View v) ->
                Utility.openPrivacyPolicy(getContext())
        );


        return view;
    }

    /**
     * From API 23 the widget needs the draw-over-other-apps permission. If it is missing, the
     * system settings page for this package opens instead. onActivityResult has no branch for
     * request code 1, so the user taps the row again after granting.
     */
    private void openFloatingIconActivity() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, 1);
            } else{
                startActivity(new Intent(context, LockScreenWidgetActivity.class));
            }
        }else{
            startActivity(new Intent(context, LockScreenWidgetActivity.class));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Asks for confirmation, then clears all session data, subscribes to the "all" and "premium"
     * topics, deletes the local database, and starts the walkthrough with NEW_TASK and CLEAR_TOP
     * before finishing the current activity.
     */
    private void openLogoutDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_details)
                .setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
                    session.clearAllData();
                    FirebaseMessaging.getInstance().subscribeToTopic("all");
                    FirebaseMessaging.getInstance().subscribeToTopic("premium");
                    new MySQLiteHelper(context).deleteAll();
                    Intent intent = new Intent(context, WalkThroughActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }).setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> {
                }).show();

        // Button colours are set after show() because AlertDialog creates its buttons only when
        // the dialog is shown.
        alertDialog.getButton(android.app.Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
    }

    /**
     * Takes the first device account whose name matches the email pattern. Any exception from the
     * account lookup resets the email to empty. When several "self" profiles exist, the last one's
     * name and address are kept.
     */
    private void fetchPersonalInformation() {

        try{
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();

            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    primaryEmail = account.name;
                    break;
                }
            }
        }catch (Exception e){
            primaryEmail = "";
            e.printStackTrace();
        }

        List<Profile> profiles = dataSource.getProfileWithTag("self");
        for(Profile profile: profiles) {
            fullName = profile.getName();
            address = profile.getAddress();
        }
    }

    private void openGoogleDriveActivity() {
        Intent intent = new Intent(context, GoogleDriveActivity.class);
        startActivity(intent);
    }

    private void openLocalDriveActivity() {
        Intent intent = new Intent(context, LocalDriveActivity.class);
        startActivity(intent);
    }


    /**
     * Builds the client with pending purchases enabled and this fragment as the purchase listener.
     * queryPurchase runs only if setup returns OK. A disconnect is left alone here;
     * launchPurchaseFlow reconnects when billing reports SERVICE_DISCONNECTED.
     */
    private void setUpBillingConnection() {
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    queryPurchase();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });
    }

    /**
     * Starts two independent asynchronous queries, product details and purchase history, and their
     * callbacks may arrive in either order.
     */
    private void queryPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add(ITEM_SKU_PREMIUM);
        skuList.add(ITEM_SKU_10_COFFEE);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // Keys each result by its SKU so launchPurchaseFlow can look up the
                            // product by id.
                            for(SkuDetails skuDetails: skuDetailsList){
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                    }
                });

        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,  List<PurchaseHistoryRecord> list) {
                        // The whole scan is skipped once a refund has been recorded in
                        // "is_refund", so a refunded user is not re-marked as premium.
                        // onPurchasesUpdated clears that flag after a new purchase.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
                            boolean is_refund = SessionManager.getInstance(context).getBoolean("is_refund");
                            if(!is_refund){
                                for(PurchaseHistoryRecord record: list){
                                    // A record whose SKU matches none of the five ids leaves the
                                    // flag unchanged but still goes through acknowledge,
                                    // unsubscribe and the refund check below.
                                    switch (record.getSku()){
                                        case ITEM_SKU_1_COFFEE:
                                            session.setAppPurchase(true);
                                            break;

                                        case ITEM_SKU_10_COFFEE:
                                            session.setAppPurchase(true);
                                            break;

                                        case ITEM_SKU_50_COFFEE:
                                            session.setAppPurchase(true);
                                            break;

                                        case ITEM_SKU_100_COFFEE:
                                            session.setAppPurchase(true);
                                            break;

                                        case ITEM_SKU_PREMIUM:
                                            session.setAppPurchase(true);
                                            break;
                                    }

                                    // Each record is acknowledged, removed from the "premium"
                                    // topic, and then checked against the remote refund list,
                                    // which may undo the premium flag just set.
                                    acknowledgePurchase(record.getPurchaseToken());
                                    unSubscribeTopic();
                                    consumeHandle(record);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * The completion callback unsubscribes from the premium topic whatever result code it
     * receives.
     */
    private void acknowledgePurchase(String purchaseToken){
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        mBillingClient.acknowledgePurchase(params, (BillingResult billingResult) ->
                unSubscribeTopic()
        );
    }

    /**
     * Reads the remote config string "refund_json" as a JSON array of objects with "token" and
     * "isConsume". For [{"token":"t1","isConsume":true}] and a record whose token is "t1", the
     * purchase is consumed, premium is cleared, "is_refund" is set and the snackbar is shown. Bad
     * JSON or a missing key is caught and logged, leaving the state as it was.
     */
    private void consumeHandle(PurchaseHistoryRecord record) {
        String refund_json = MainApplication.getFirebaseRemoteConfigInstance().getString("refund_json");

        try{
            JSONArray array = new JSONArray(refund_json);
            for(int i=0; i< array.length(); i++){
                JSONObject object = array.getJSONObject(i);
                String token = object.getString("token");
                if(token.equals(record.getPurchaseToken()) && object.getBoolean("isConsume")){

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(record.getPurchaseToken())
                                    .build();
                    // The consume result is not checked; premium is revoked right away, whether or
                    // not the consume succeeds.
                    mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) ->
                            {
                            });

                    session.setAppPurchase(false);
                    SessionManager.getInstance(context).setBoolean("is_refund", true);

                    showSnackBarWithButton();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the refund message until the user taps OK, whose empty action simply dismisses the
     * bar. Up to seven lines are allowed so the long text is not cut to the default. Any
     * RuntimeException from building or showing the snackbar is logged.
     */
    private void showSnackBarWithButton() {

        try{
            Snackbar snackbar = Snackbar
                    .make(content, getString(R.string.refund_message), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.ok), (View view) -> { });

            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(7);
            snackbar.show();

        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the upgrade dialog at most once at a time. Both the price label and the SKU launched
     * on tap depend on the remote "premium_offer" flag: the offer SKU when it is true, the premium
     * SKU otherwise.
     */
    private void openDialog() {

        if(isDialogOpen){
            return;
        }

        View dialogView = LayoutInflater.from(context).inflate
                (R.layout.dialog_box_premium_upgrade, null, false);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = false;
                    }
                });

        // Replaces whatever dialog ad held before.
        ad = alertBuilder.show();

        TextView offerPrice = dialogView.findViewById(R.id.offer_price);

        dialogView.findViewById(R.id.premium_upgrade_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isPremiumOffer()){
                    launchPurchaseFlow(ITEM_SKU_10_COFFEE);
                }else{
                    launchPurchaseFlow(ITEM_SKU_PREMIUM);
                }
            }
        });

        if(isPremiumOffer()){
            offerPrice.setText(context.getResources().getString(R.string.offer_price));
        }else{
            offerPrice.setText("Click here to upgrade");
        }

        // Set after show(), so the dismiss listener resets the flag only after this line has run.
        isDialogOpen = true;


    }

    /**
     * A buyer gets a thank-you message, the flag is saved again, the topic is dropped and the main
     * screen rebuilt. Otherwise the product's SkuDetails is taken from the map filled by
     * queryPurchase. ITEM_ALREADY_OWNED grants premium, SERVICE_DISCONNECTED reconnects and asks
     * for a retry, and USER_CANCELED clears the flag. A successful launch reports its result later
     * through onPurchasesUpdated.
     */
    private void launchPurchaseFlow(String productID) {

        if(session.isAppPurchase()){
            Toast.makeText(context, "You have already purchased this item. Thanks", Toast.LENGTH_SHORT).show();
            session.setAppPurchase(true);
            openMoreFragment();
            unSubscribeTopic();
        }else{
            BillingFlowParams purchaseParams;
            BillingResult billingResult;

            purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(productID))
                    .build();

            billingResult = mBillingClient.launchBillingFlow(getActivity(), purchaseParams);
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                Toast.makeText(context, "You have already purchased this item. Thanks", Toast.LENGTH_SHORT).show();
                session.setAppPurchase(true);
                unSubscribeTopic();
                openMoreFragment();
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                setUpBillingConnection();
                Toast.makeText(context, "Your billing service is not still connected. Please try again.", Toast.LENGTH_SHORT).show();
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                session.setAppPurchase(false);
            }
        }

    }

    /**
     * Inflates the language dialog and routes its eight buttons to this fragment's onClick, which
     * dismisses it through the ad field.
     */
    private void languageSelectDialog() {
        View dialogView = LayoutInflater.from(context).inflate
                (R.layout.custom_dialog_language_select, null, false);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });

        ad = alertBuilder.show();

        dialogView.findViewById(R.id.english).setOnClickListener(this);
        dialogView.findViewById(R.id.germany).setOnClickListener(this);
        dialogView.findViewById(R.id.italy).setOnClickListener(this);
        dialogView.findViewById(R.id.french).setOnClickListener(this);
        dialogView.findViewById(R.id.dutch).setOnClickListener(this);
        dialogView.findViewById(R.id.polish).setOnClickListener(this);
        dialogView.findViewById(R.id.turkish).setOnClickListener(this);
        dialogView.findViewById(R.id.spanish).setOnClickListener(this);
    }

    private void openMarket(String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(packageName));
        context.startActivity(marketIntent);
    }


    /**
     * Each branch runs only for its request code with RESULT_OK, and any other code or result is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESTART_CODE  && resultCode == Activity.RESULT_OK) {
            openMoreFragment();
        }

        if (requestCode == LOCK_SCREEN_CODE  && resultCode == Activity.RESULT_OK) {
            // After a lock has been set up, the setup row is disabled, the toggle is enabled and
            // the other tabs are notified.
            screenLock.setEnabled(false);
            screenLockOnOff.setEnabled(true);
            try{
                // Posts a TabClick through the activity-scoped GenericViewModel for other screens
                // to observe; any failure is logged and the rest of the branch still runs.
                ViewModelProviders.of(getActivity()).get(GenericViewModel.class).select(new TabClick());
            }catch (Exception e){
                e.printStackTrace();
            }

            if(!session.isScreeenLockEnable()){
                setPassword.setVisibility(View.VISIBLE);
            }else{
                setPassword.setVisibility(View.GONE);
            }
        }

        if (requestCode == CUSTOMIZE_SETTING  && resultCode == Activity.RESULT_OK) {
            try{
                // Posts a HideShow event through the shared view model after the dashboard
                // settings change.
                ViewModelProviders.of(getActivity()).get(GenericViewModel.class).select(new HideShow());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the tapped button to a language code and closes the dialog. An id outside the eight
     * cases keeps the default "en" and leaves the dialog open. The code is saved, the label
     * refreshed and MainActivity restarted on this tab; for example, tapping the Polish button
     * stores "pl" and shows the select_polish text.
     */
    @Override
    public void onClick(View view) {
        String language = "en";

        switch (view.getId()){
            case R.id.english:
                language = "en";
                ad.dismiss();
                break;

            case R.id.germany:
                language = "de";
                ad.dismiss();
                break;

            case R.id.italy:
                language = "it";
                ad.dismiss();
                break;

            case R.id.french:
                language = "fr";
                ad.dismiss();
                break;

            case R.id.dutch:
                language = "nl";
                ad.dismiss();
                break;

            case R.id.polish:
                language = "pl";
                ad.dismiss();
                break;

            case R.id.turkish:
                language = "tr";
                ad.dismiss();
                break;

            case R.id.spanish:
                language = "es";
                ad.dismiss();
                break;
        }

        session.setLanguage(language, true);
        setLanguageText(session.getLanguage());
        openMoreFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every method that builds intents, dialogs or toasts depends on this assignment.
        this.context = context;
    }

    /**
     * Refreshes the ongoing notification, then restarts MainActivity with NEW_TASK and CLEAR_TOP,
     * passing currentTabIndex 11 to reopen this tab.
     */
    private void openMoreFragment(){
        callNotificationReciver();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("currentTabIndex", 11);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shows the display name for the stored code. Any code outside the eight cases leaves the
     * label text unchanged.
     */
    private void setLanguageText(String language) {
        switch (language){
            case "en":
                selectedLanguage.setText(getString(R.string.select_english));
                break;

            case "de":
                selectedLanguage.setText(getString(R.string.select_german));
                break;

            case "it":
                selectedLanguage.setText(getString(R.string.select_italy));
                break;

            case "fr":
                selectedLanguage.setText(getString(R.string.select_french));
                break;

            case "nl":
                selectedLanguage.setText(getString(R.string.select_dutch));
                break;

            case "pl":
                selectedLanguage.setText(getString(R.string.select_polish));
                break;

            case "tr":
                selectedLanguage.setText(getString(R.string.select_turkish));
                break;

            case "es":
                selectedLanguage.setText(getString(R.string.select_spanish));
                break;
        }

    }


    /**
     * Posts only when notifications are on and the user is logged in. On API 26 and above it posts
     * through the NotificationUtils channel under id 111. Below that it sends a broadcast with
     * Code 123 to NotificationReceiver.
     */
    private void callNotificationReciver(){
        if(session.isNotificationOn() && session.isLoggedIn()){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationUtils notificationUtils = NotificationUtils.getInstance(context);
                NotificationCompat.Builder nb = notificationUtils.getAndroidChannelNotification(context);
                notificationUtils.getManager().notify(111, nb.build());
            }else{
                Intent intent = new Intent(context, NotificationReceiver.class);
                intent.putExtra("Code", 123);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * The preference listener is removed on pause and registered again in onStart and onResume, so
     * it reacts only while the fragment is in the foreground.
     */
    @Override
    public void onPause() {
        session.removeListener(listener);
        super.onPause();
    }

    @Override
    public void onStart() {
        session.setListener(listener);
        super.onStart();
    }

    @Override
    public void onResume() {
        session.setListener(listener);
        super.onResume();
    }

    /**
     * A change to "screen_lock_enable" puts the lock rows in their configured state. A change to
     * "app_purchase", from any of the billing callbacks, restarts the main screen so the upgrade
     * row and version label reflect the new status.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(key.equals("screen_lock_enable")){
                screenLock.setEnabled(false);
                screenLockOnOff.setEnabled(true);
            }

            if(key.equals("app_purchase")){
                openMoreFragment();
            }
        }
    };

    /**
     * Asks for read access to external storage through the host activity, using request code 1000.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request 1000. An empty grantResults array, as when the request is
        // interrupted, does nothing. A grant opens the backup screen chosen by the last tapped
        // row, and a denial shows a toast.
        if (requestCode == 1000) {
            if (grantResults.length > 0) {
                boolean storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storage) {
                    if(localBackup){
                        openLocalDriveActivity();
                    }else if(googleBackup){
                        openGoogleDriveActivity();
                    }
                } else {
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Reports whether read access to external storage has already been granted, which decides
     * whether the backup rows open directly or request it first.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }


    /**
     * On OK with a list, every purchase goes through handlePurchase, and "is_refund" is cleared so
     * the history scan counts purchases again before the main screen restarts. ITEM_ALREADY_OWNED
     * grants premium directly. Other result codes, including a cancel, are ignored here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
            SessionManager.getInstance(context).setBoolean("is_refund", false);
            openMoreFragment();
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            session.setAppPurchase(true);
            openMoreFragment();
            unSubscribeTopic();
        }
    }

    /**
     * Drops this device from the "premium" topic; the success callback does nothing.
     */
    private void unSubscribeTopic(){
        FirebaseMessaging.getInstance()
                .unsubscribeFromTopic("premium")
                .addOnSuccessListener((aVoid) -> {
                });
    }
    /**
     * A purchase that is not PURCHASED, such as a pending one, returns without changes and is
     * handled when a later update reports it purchased. An already acknowledged purchase grants
     * premium at once. Otherwise it is acknowledged and premium is granted only if that call
     * returns OK, with the toast skipped when context is null.
     */
    private void handlePurchase(Purchase purchase) {

        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
            return;
        }

        if(purchase.isAcknowledged()){
            session.setAppPurchase(true);
            unSubscribeTopic();
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();



        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, (BillingResult billingResult) -> {
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                return;
            }
            session.setAppPurchase(true);
            unSubscribeTopic();
            if(context != null){
                Toast.makeText(context, "You have successfully purchased this item. Thanks", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts a remote config fetch but returns without waiting for it, so the result is the last
     * activated "premium_offer" value and a newly fetched value applies only to later calls.
     * openDialog calls it both for the label and on each tap, so the two reads can differ.
     */
    private boolean isPremiumOffer(){

        FirebaseRemoteConfig remoteConfig = MainApplication.getFirebaseRemoteConfigInstance();

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener((Task<Boolean> task) -> { });

        boolean isOffer = remoteConfig.getBoolean("premium_offer");

        return isOffer;
    }

}
