/*
 * Shows the user's emergency contacts (profiles tagged "relation") as a horizontal,
 * one-card-per-swipe list and launches the add or edit form for them. The list is refilled by
 * retrieveData after the form returns RESULT_OK, after a confirmed delete, when a HideShow event
 * arrives through the activity-scoped view model, and when the data source calls onCommit on this
 * transaction listener. Tapping a card opens an edit/delete dialog. The call button stores the
 * contact's number and then goes through the CALL_PHONE permission manager, whose granted callback
 * places the call. The permission manager is built in onViewCreated, after onCreateView has set up
 * the list.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.adapter.ContactAdapter;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.model.livedata.HideShow;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;
import tech.melvirix.emergencyinformation.utils.LinePagerIndicatorDecoration;
import tech.melvirix.emergencyinformation.utils.OnClickPressUpdateDelete;
import tech.melvirix.emergencyinformation.utils.PermissionsManager;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * contact list and data addition or edit form launch
 */
public class ContactFragment extends Fragment implements ContactAdapter.ItemClickCallBack, SQLiteTransactionListener {
    /**
     * Argument key written by newInstance and read back in onCreateView.
     */
    private static final String ITEM = "isFromNotification";
    /**
     * Request code for the add/edit form; onActivityResult reloads only for this code.
     */
    private static final int CODE = 453;
    /**
     * Phone number of the last contact whose call or SMS button was pressed; the
     * permission-granted callback reads it to build the tel: URI.
     */
    private String number;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ContactAdapter mAdapter;
    private ProfileDataSource dataSource;

    private boolean isFromNotification;
    private SessionManager session;
    private AlertDialog ad;
    public PermissionsManager phonePermissionsManager;
    /**
     * Set once the options dialog is shown and cleared by its dismiss listener, so repeated taps
     * cannot stack several dialogs.
     */
    private boolean isDialogOpen;
    private TextView noData;
    FloatingActionButton fab;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        session = SessionManager.getInstance(getContext());
        // Without arguments the flag stays false, so the add button is shown.
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean(ITEM);
        }

        fab = view.findViewById(R.id.fab);
        if (isFromNotification) {
            fab.hide();
        }else{
            fab.show();
        }

        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        noData = view.findViewById(R.id.noData);
        noData.setText(getString(R.string.no_data_contact));

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        dataSource = ProfileDataSource.getInstance(getContext());
        // Registers this fragment as a transaction listener, so onCommit can refresh the list;
        // onDestroyView removes it again.
        dataSource.addListener(this);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts empty; retrieveData fills it below and on every later refresh.
        mAdapter = new ContactAdapter(new ArrayList<>(), getContext(), isFromNotification);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickCallback(this);

        // Pager snapping with the horizontal layout stops each swipe on exactly one contact card.
        SnapHelper linearSnapHelper = new PagerSnapHelper();
        linearSnapHelper.attachToRecyclerView(mRecyclerView);


        // Add the indicator decoration in the RecyclerView
        mRecyclerView.addItemDecoration(new LinePagerIndicatorDecoration());

        retrieveData();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabButtonClickListener();
            }
        });

        listenLiveData();

        return view;
    }

    /**
     * reload the contact list when a HideShow event is posted
     */
    private void listenLiveData() {
        // Scoped to the activity, so HideShow events posted by other components of the same
        // activity reach this fragment. The observer goes with the fragment's view.
        GenericViewModel model = ViewModelProviders.of(getActivity()).get(GenericViewModel.class);
        // Bound to the view lifecycle owner, so the observer is dropped with the view; only
        // HideShow payloads trigger a reload, and other objects are ignored.
        model.getSelected().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object mObject) {
                if (mObject instanceof HideShow) {
                    retrieveData();
                }
            }
        });
    }

    private void fabButtonClickListener() {
        // The first contact can always be added: a count of 0 opens the form directly. From a
        // count of 1 on, the form opens only for a purchased app; otherwise the premium dialog is
        // shown.
        if (dataSource.getProfileWithTagCount("relation") < 1) {
            Intent intent = new Intent(getContext(), AddCircleContact.class);
            intent.putExtra("isEdit", false);
            startActivityForResult(intent, CODE);
        } else {
            if (session.isAppPurchase()) {
                Intent intent = new Intent(getContext(), AddCircleContact.class);
                intent.putExtra("isEdit", false);
                startActivityForResult(intent, CODE);
            } else {
                // Inserts the contact-limit text into the premium message template.
                String s = String.format(getString(R.string.premium_text), getString(R.string.contact_limit));
                Utility.showPremiumDialog(getContext(), s);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here rather than in onCreateView, and before any call button can be tapped,
        // because onCallButtonCLick and onRequestPermissionsResult use it.
        phonePermissionsManager = new PermissionsManager(
                Manifest.permission.CALL_PHONE
        );

        phonePermissionsManager.setRationaleListener(new PermissionsManager.OnPermissionRationaleListener() {
            @Override
            public void onShowRationale() {
                // When a rationale is due, the permission is simply requested again.
                phonePermissionsManager.requestPermissionThenInvoke(getActivity());
            }
        });

        phonePermissionsManager.setStatusListener(new PermissionsManager.OnPermissionStatusListener() {
            @Override
            public void onGranted() {
                String uri = "tel:" + number;
                // ACTION_CALL dials straight away, which is why the CALL_PHONE permission is
                // required first.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Get data from data source to populate list view
     */
    private void retrieveData() {
        List<Profile> profiles = dataSource.getProfileWithTag("relation");
        // A null result shows the empty message and leaves the adapter unchanged; a non-empty list
        // hides the message before the adapter gets the profiles.
        if (profiles != null) {
            if (profiles.size() > 0)
                noData.setVisibility(View.GONE);
            else
                noData.setVisibility(View.VISIBLE);

            mAdapter.add(profiles);
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On result of
     *
     * @see AddCircleContact
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled form or any other request code leaves the list as it is.
        if (requestCode == CODE && resultCode == Activity.RESULT_OK) {
            retrieveData();
        }
    }

    private void openDialog(final int pos, final Profile profile) {
        // Ignores a second tap while the options dialog is still on screen.
        if (isDialogOpen) {
            return;
        }

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box_contact, null, false);

        ad = new AlertDialog.Builder(getContext())
                .setView(layout)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                })
                .show();
        // Set after show(); dismissing the dialog in any way resets it through the listener above.
        isDialogOpen = true;

        layout.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddCircleContact.class);
                // The profile travels in the "data" extra with isEdit true, so the form opens in
                // edit mode; the result comes back to onActivityResult under CODE.
                intent.putExtra("data", profile);
                intent.putExtra("isEdit", true);
                startActivityForResult(intent, CODE);
                ad.dismiss();
            }
        });

        layout.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation in a separate dialog; the profile is deleted only after
                // the user chooses yes.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is reloaded only when the delete helper reports
                                // success.
                                if (OnClickPressUpdateDelete.deleteProfile(dataSource, profile)) {
                                    retrieveData();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                // getButton is called after show(), because an AlertDialog's buttons exist only
                // once the dialog has been created.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));

                // Closes the options dialog while the confirmation stays open.
                ad.dismiss();
            }
        });
    }


    private void sendSMS(String number, String text) {

    }

    @Override
    public void onItemCLick(int pos, Profile profile) {
        openDialog(pos, profile);
    }

    @Override
    public void onSMSButtonCLick(int pos, Profile profile) {
        // Only stores the number; nothing further happens here.
        number = profile.getPhone();
    }

    @Override
    public void onCallButtonCLick(int pos, Profile profile) {
        // The number must be stored before invoking, because the granted callback may run
        // immediately when the permission is already held.
        number = profile.getPhone();
        phonePermissionsManager.invokeWithOrRequestPermissionThenInvoke(getActivity());
    }

    public static ContactFragment newInstance(boolean isFromNotification) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        // The flag is stored in the arguments, so onCreateView can read it again whenever the view
        // is recreated.
        args.putBoolean(ITEM, isFromNotification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the permission manager, which then calls the status listener set in
        // onViewCreated.
        phonePermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in onCreateView, so commits no longer reach a fragment without a
        // view.
        dataSource.removeListener(this);
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onCommit() {
        // A committed transaction on the data source reloads the contact list.
        retrieveData();
    }

    @Override
    public void onRollback() {

    }
}
