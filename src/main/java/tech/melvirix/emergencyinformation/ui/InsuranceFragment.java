/*
 * Shows the insurance records stored under the "Insurance" tag as a list, and lets the user add,
 * edit, delete and call them through dialogs. onCreateView wires up the shared data source and
 * session, builds the adapter, then loads records through refreshDataList, which each successful
 * save or delete calls again. Add and edit share one dialog whose input fields are kept in
 * instance fields so saveOrUpdateData can read them after OK. The ad field holds whichever dialog
 * is current, and isDialogOpen stops a second dialog from stacking on it. A call tap keeps the
 * number in phoneNumber so it survives the permission request.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.adapter.InsuranceAdapter;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Generic;
import tech.melvirix.emergencyinformation.ui.pdf.InsurancePdfActivity;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Acts as the adapter's click callback, so dot and call taps on a row come back here with the
 * row's record.
 */
@SuppressLint("RestrictedApi")
public class InsuranceFragment extends Fragment implements InsuranceAdapter.ItemClickCallBack {
    private RecyclerView insuranceRecyclerView;
    private TextView noData,addEditTitle,cancel,ok;
    private FloatingActionButton fab;
    private GenericDataSource datasource;
    private InsuranceAdapter insuranceAdapter;
    private EditText type,carrier,memberName,memberId,groupId,phone,notes;
    private AlertDialog ad;
    /**
     * isOkClick blocks repeated saves from one dialog, isDialogOpen is true while an add/edit or
     * options dialog is up, and isFromNotification comes from the fragment arguments.
     */
    private boolean isOkClick=false,isDialogOpen,isFromNotification;
    /**
     * Written into each saved record's type and used as the query tag, so changing it would hide
     * rows already stored under the old value.
     */
    public static final String TAG = "Insurance";
    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's call-permission request.
     */
    private static final int RequestPermissionCode = 3233;
    /**
     * Holds the tapped record's number between the call tap and the permission result, when it is
     * dialled.
     */
    private String phoneNumber;
    private SessionManager session;

    public InsuranceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_insurance,container,false);
        datasource = GenericDataSource.getInstance(getContext());
        session=SessionManager.getInstance(getContext());
        insuranceRecyclerView = view.findViewById(R.id.insurance_recycler_view);
        noData = view.findViewById(R.id.noData);
        noData.setText(getString(R.string.no_data_insurance));
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a purchase the add dialog never opens; a dialog explaining the limit is
                // shown instead.
                if (session.isAppPurchase()) {
                    openAddEditDialogBox(false, null);
                }else {
                    String message= String.format(getString(R.string.premium_text),getString(R.string.insurace_limit));
                    Utility.showPremiumDialog(getContext(),message);
                }
            }
        });
        // With no arguments the flag stays false and the screen behaves as normally opened.
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }
        // The adapter must exist before refreshDataList, which hands the loaded records to it.
        initRecyclerAndAdapter();
        refreshDataList();
        // This runs after refreshDataList, which sets the button's visibility from the record
        // count, so the refresh does not undo this hide at creation.
        if (isFromNotification){
            fab.setVisibility(View.GONE);
        }
        if (!isFromNotification) {
            // Only a normally opened screen registers the options menu, so the PDF action is
            // absent when coming from a notification.
            setHasOptionsMenu(true);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.pdf, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The PDF screen gets the profile name and details from static fields on ProfileFragment,
        // not from this fragment's records.
        if (item.getItemId() == R.id.pdf) {
            Intent intent = new Intent(getActivity(), InsurancePdfActivity.class);
            intent.putExtra("profileName", ProfileFragment.profileName);
            intent.putExtra("profileDetails", ProfileFragment.profileDetails);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initRecyclerAndAdapter() {
        insuranceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list; refreshDataList fills it. The notification flag is passed on
        // to the adapter.
        insuranceAdapter=new InsuranceAdapter(getContext(),new ArrayList<>(),isFromNotification);
        insuranceRecyclerView.setAdapter(insuranceAdapter);
        insuranceAdapter.setItemClickCallback(this);
    }

    private void openAddEditDialogBox(final boolean isEdit, final Generic generic) {
        // Reset on each open so OK works in a fresh dialog even if a previous one was left
        // mid-save.
        isOkClick=false;
        // A second request while a dialog is showing is ignored rather than stacking dialogs.
        if(isDialogOpen){
            return;
        }
        View view;
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_insurance, null,false);
        ad = new AlertDialog.Builder(getContext()).setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs however the dialog closes (cancel, back, outside tap or a
                        // successful save), so the guard is always released.
                        isDialogOpen=false;
                    }
                }).show();
        isDialogOpen=true;
        addEditTitle=view.findViewById(R.id.addEditTitle);
        cancel=view.findViewById(R.id.cancel);
        ok=view.findViewById(R.id.ok);
        type=view.findViewById(R.id.type);
        carrier=view.findViewById(R.id.carrier);
        memberName=view.findViewById(R.id.memberName);
        memberId=view.findViewById(R.id.memberId);
        groupId=view.findViewById(R.id.groupId);
        phone=view.findViewById(R.id.phone);
        notes=view.findViewById(R.id.notes);

        // The edit path reads every field from generic, so it must be non-null there; the add path
        // leaves all fields empty.
        if(isEdit){
            addEditTitle.setText(getString(R.string.edit_insurance));
            type.setText(generic.getInsuranceType());
            carrier.setText(generic.getInsuranceCarrier());
            memberName.setText(generic.getInsuranceMemberName());
            memberId.setText(generic.getInsuranceMemberID());
            groupId.setText(generic.getInsuranceGroupId());
            phone.setText(generic.getInsurancePhone());
            notes.setText(generic.getInsuranceNote());
        }else {
            addEditTitle.setText(getString(R.string.add_insurance));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogOpen = false;
                // The purchase is checked again at save time, not only when the add button was
                // tapped.
                if (session.isAppPurchase()) {
                    // A burst of OK taps saves only once.
                    if (!isOkClick) {
                        isOkClick = true;
                        saveOrUpdateData(isEdit, generic);
                        // A failed save leaves the dialog up, and OK tries again.
                        if (ad.isShowing()) isOkClick = false;
                    }
                } else {
                    String message = String.format(getString(R.string.premium_text), getString(R.string.insurace_limit));
                    Utility.showPremiumDialog(getContext(), message);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogOpen = false;
                ad.dismiss();
            }
        });
    }

    /**
     * Reads the trimmed text of each field into a new record, then updates it (edit) or inserts it
     * (add). The dialog is dismissed only on success, so on failure the user's input stays on
     * screen for another try. Empty fields are saved as empty strings; nothing is validated.
     */
    private void saveOrUpdateData(boolean isEdit,Generic generic) {
        String type = this.type.getText().toString().trim();
        String carrier = this.carrier.getText().toString().trim();
        String memberName  = this.memberName.getText().toString().trim();
        String memberId  = this.memberId.getText().toString().trim();
        String groupId  = this.groupId.getText().toString().trim();
        String phone  = this.phone.getText().toString().trim();
        String notes  = this.notes.getText().toString().trim();

        Generic generic1 = new Generic();
        generic1.setInsuranceType(type);
        generic1.setInsuranceCarrier(carrier);
        generic1.setInsuranceMemberName(memberName);
        generic1.setInsuranceMemberID(memberId);
        generic1.setInsuranceGroupId(groupId);
        generic1.setInsurancePhone(phone);
        generic1.setType(TAG); //To check which category data should be shown.
        generic1.setInsuranceNote(notes);

        if(isEdit){
            // Only the id comes from the record being edited; every other value is taken from the
            // dialog.
            generic1.setId(generic.getId());
            try {
                // A false result and an SQLException end the same way: a toast, with the dialog
                // left open.
                if(datasource.updateRecord(generic1)){
                    refreshDataList();
                    ad.dismiss();
                }else{
                    Toast.makeText(getContext(),"Error updating record to database.",Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error updating record to database.", Toast.LENGTH_SHORT).show();
            }
        }else{
            try {
                // A positive return counts as success; zero, a negative value or any exception
                // shows the insert error toast.
                if( datasource.insertData(generic1)> 0){
                    refreshDataList();
                    ad.dismiss();
                }else{
                    Toast.makeText(getContext(),"Error inserting record to database.",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error inserting record to database.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads every record under this fragment's tag and sets the add button, the empty-state text
     * and the adapter data from it.
     */
    private void refreshDataList() {
        try {
            List<Generic> generics = datasource.getDataWithTag(TAG,"");
            if (generics != null) {
                // The add button is shown only while fewer than three records exist: with 2
                // records it is visible, with 3 it is hidden.
                if (generics.size() < 3) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
                if (generics.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
                // Without a purchase the list is shown empty with the no-data text even when
                // records exist; the stored rows are not touched.
                if (session.isAppPurchase()) {
                    insuranceAdapter.setData(generics);
                } else {
                    insuranceAdapter.setData(new ArrayList<Generic>());
                    noData.setVisibility(View.VISIBLE);
                }
            } else {
                // A null result leaves the adapter holding whatever it showed before.
                noData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure is only printed, so the screen keeps its previous state.
            e.printStackTrace();
        }
    }

    @Override
    public void onDotCLick(int position, Generic generic) {
        openDialog(position,generic);
    }

    @Override
    public void onCallButtonCLick(int position, Generic generic) {
        // Stored before the permission check so the number is still known if the call has to wait
        // for the permission result.
        phoneNumber=generic.getInsurancePhone();
        if(checkPermission()){
            callNumber(phoneNumber);
        }else{
            requestPermission();
        }
    }

    /**
     * Opens the options dialog for one record, offering edit and delete; the view option is
     * hidden.
     */
    private void openDialog(int position, final Generic generic) {
        if(isDialogOpen){
            return;
        }
        View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_box, null,false);
        ad=new AlertDialog.Builder(getContext())
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen=false;
                    }
                }).show();
        isDialogOpen=true;
        view.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener runs later than dismiss(), so the flag is cleared here;
                // otherwise the guard in openAddEditDialogBox could still see it set and refuse to
                // open.
                isDialogOpen=false;
                ad.dismiss();
                openAddEditDialogBox(true,generic);
            }
        });
        view.findViewById(R.id.recordView).setVisibility(View.GONE);
        view.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is not stored in ad; the options dialog behind it is
                // dismissed once this one is showing.
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isDialogOpen=false;
                                try {
                                    // The list is refreshed only when the delete reports true; a
                                    // false result shows no message.
                                    if (datasource.deleteRecord(generic)) {
                                        refreshDataList();
                                    }
                                } catch (SQLException e) {
                                    Toast.makeText(getContext(), "Error deleting record from database.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isDialogOpen=false;
                            }
                        }).show();

                // AlertDialog creates its buttons when shown, so the colours can only be set after
                // show().
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.active_tab_color));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.active_tab_color));
                ad.dismiss();
            }
        });
    }

    public boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Asks for CALL_PHONE through the host activity, tagged with RequestPermissionCode.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.CALL_PHONE}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestPermissionCode) {
            // An empty result array (the request was interrupted) is ignored; only the first
            // result matters, as only one permission was requested.
            if (grantResults.length > 0) {
                boolean CallPermission = grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED;
                if (CallPermission) {
                    // Dials the number stored by the call tap that triggered the request.
                    callNumber(phoneNumber);
                }
            }
        }
    }

    private void callNumber(String phoneNo) {
        // ACTION_CALL places the call directly with a tel: URI, which is why CALL_PHONE must be
        // granted first.
        String number = "tel:" + phoneNo;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(number));
        startActivity(callIntent);
    }

}
