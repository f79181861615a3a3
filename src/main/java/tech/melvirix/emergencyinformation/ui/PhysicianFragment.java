/*
 * Shows the physician records kept by GenericDataSource under the type "Physician" as a sortable
 * list, and lets the user add, edit, delete and call them. onCreateView wires the views, then
 * refreshDataList reloads the list after each sort toggle, save or delete. The add/edit form, the
 * options dialog and the delete confirmation all share the field ad and the flag isDialogOpen,
 * which keeps a second dialog from stacking over an open one. Calls and contact picking first
 * check a runtime permission; if it is missing, the request's result callback finishes the action.
 * Physician fields are stored in Generic's insurance-named properties.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import tech.melvirix.emergencyinformation.adapter.PhysicianAdapter;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Generic;
import tech.melvirix.emergencyinformation.ui.pdf.PhyysicianPdfActivity;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Every adapter callback (dot menu, phone, alternate phone) lands in this fragment through the
 * ItemClickCallBack interface.
 */
@SuppressLint("RestrictedApi")
public class PhysicianFragment extends Fragment implements PhysicianAdapter.ItemClickCallBack {

    /**
     * Also serves as the SessionManager key for this list's sort order: true means ascending,
     * false means descending.
     */
    public static final String TAG = "Physician";
    /**
     * Set when any of this fragment's dialogs is shown and cleared on dismiss or button taps, so
     * taps made while a dialog is up do not open another one.
     */
    private boolean isDialogOpen;
    private GenericDataSource datasource;
    private RecyclerView physicianRecyclerView;
    private PhysicianAdapter physicianAdapter;
    private TextView noData;
    private FloatingActionButton fab;
    /**
     * Read from the "isFromNotification" argument; when true, the list is read-only: no add
     * button, no PDF menu, and the adapter gets the same flag.
     */
    private boolean isFromNotification;
    /**
     * Holds whichever dialog was shown last, either the add/edit form or the options menu, so
     * later handlers dismiss that one.
     */
    private AlertDialog ad;
    private TextView addEditTitle;
    private TextView cancel;
    private TextView ok;
    private EditText physicianName;
    private EditText physicianDesignation;
    private EditText physicianSpecialty;
    private EditText physicianPhone;
    private EditText physicianAlternatePhone;
    private EditText physicianExtra;
    /**
     * These request codes tell onRequestPermissionsResult and onActivityResult which flow a result
     * belongs to.
     */
    private static final int RequestPermissionCode = 3232;
    /**
     * Keeps the number to dial across a permission prompt, so onRequestPermissionsResult can place
     * the call after the grant.
     */
    private String phoneNumber;
    private boolean isOkClick = false;
    private static final int PICK_CONTACT = 32548;
    private static final int RequestContactPermissionCode = 1234;
    private ImageView sortBy;

    private SessionManager session;

    private Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_physician, container, false);
        // The data source and session are fetched before refreshDataList runs below, since that
        // call needs both.
        datasource = GenericDataSource.getInstance(getContext());
        session = SessionManager.getInstance(getContext());
        physicianRecyclerView = root.findViewById(R.id.physician_recycler_view);
        noData = root.findViewById(R.id.noData);
        noData.setText(getString(R.string.no_data_physician));
        fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is limited to purchased apps; otherwise a premium dialog names the
                // physician limit string.
                if(session.isAppPurchase()) {
                    openAddEditDialogBox(false, null);
                } else {
                    String physicianLimit = getString(R.string.physician_limit);
                    String msg = String.format(getString(R.string.premium_text), physicianLimit);
                    Utility.showPremiumDialog(getContext(), msg);
                }
            }
        });
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }
        // The adapter must exist before refreshDataList, which hands it the loaded rows.
        initRecyclerAndAdapter();
        refreshDataList();
        if (isFromNotification) {
            fab.setVisibility(View.GONE);
        }
        // The PDF options menu is offered only outside notification mode.
        if (!isFromNotification) {
            setHasOptionsMenu(true);
        }

        // sortDataBy assigns sortBy, so it has to run before the icon is set just below.
        sortDataBy(root);

        // An unset key reads as false here, so a fresh install shows the descending icon, matching
        // the "DESC" order used by refreshDataList.
        if(!SessionManager.getInstance(getContext()).getBoolean(PhysicianFragment.TAG)) {
            // Uses the context saved in onAttach, which runs before onCreateView.
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
        } else {
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
        }

        return root;
    }

    /**
     * Each tap flips the stored sort flag and its icon, then reloads. Example: flag true
     * (ascending) becomes false, the descending icon is shown, and the query runs with "DESC".
     */
    private void sortDataBy(View root) {
        sortBy = root.findViewById(R.id.sort_by);
        sortBy.setOnClickListener(v -> {
            if(SessionManager.getInstance(getContext()).getBoolean(PhysicianFragment.TAG)) {
                SessionManager.getInstance(getContext()).setBoolean(PhysicianFragment.TAG, false);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
            } else {
                SessionManager.getInstance(getContext()).setBoolean(PhysicianFragment.TAG,true);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
            }
            refreshDataList();
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for resource lookups in onCreateView and the sort listener.
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.pdf, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The PDF screen gets the profile name and details from ProfileFragment's static fields as
        // they stand at the moment of the tap.
        if (item.getItemId() == R.id.pdf) {
            Intent i = new Intent(getActivity(), PhyysicianPdfActivity.class);
            i.putExtra("profileName", ProfileFragment.profileName);
            i.putExtra("profileDetails", ProfileFragment.profileDetails);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void initRecyclerAndAdapter() {
        physicianRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; refreshDataList fills it through setData.
        physicianAdapter = new PhysicianAdapter(getContext(), new ArrayList<>(), isFromNotification);
        physicianRecyclerView.setAdapter(physicianAdapter);
        physicianAdapter.setItemClickCallback(this);
    }

    /**
     * One form serves both modes: with isEdit true the fields are pre-filled from generic, and the
     * save updates that record's id; otherwise generic is unused and a new record is inserted.
     */
    private void openAddEditDialogBox(boolean isEdit, Generic generic) {
        // Reset on every open so the previous dialog's guard state cannot block OK on this one.
        isOkClick = false;
        // Stops a second form from opening while any of this fragment's dialogs is still showing.
        if (isDialogOpen) {
            return;
        }
        // Inflated with no parent, because the AlertDialog supplies the container through setView.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_physician, null, false);
        ad = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isDialogOpen = false;
                            }
                        }
                ).show();
        // Set after show(); the dismiss listener above clears it again however the dialog closes.
        isDialogOpen = true;
        // These views are stored in fields because saveOrUpdateData and the contact-picker result
        // write to or read from them after this method returns.
        addEditTitle = dialogView.findViewById(R.id.addEditTitle);
        cancel = dialogView.findViewById(R.id.cancel);
        ok = dialogView.findViewById(R.id.ok);
        physicianName = dialogView.findViewById(R.id.physician_name);
        physicianDesignation = dialogView.findViewById(R.id.physician_designation);
        physicianSpecialty = dialogView.findViewById(R.id.physician_specialty);
        physicianPhone = dialogView.findViewById(R.id.physician_phone);
        physicianAlternatePhone = dialogView.findViewById(R.id.physician_alternate_phone);
        physicianExtra = dialogView.findViewById(R.id.physician_extra);
        ImageView contact = dialogView.findViewById(R.id.contact);
        // Tapping the contact icon opens the picker at once if READ_CONTACTS is granted, and
        // otherwise asks for it first and opens the picker from onRequestPermissionsResult.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkContactPermission()) {
                    openContact();
                } else {
                    requestContactPermission();
                }
            }
        });
        if (isEdit) {
            addEditTitle.setText(getString(R.string.edit_physician));
            // Fields are mapped onto the Generic properties: name to insuranceType, designation to
            // insuranceCarrier, specialty to insuranceMemberName, phone to insuranceMemberID,
            // alternate phone to insurancePhone and extra to insuranceNote.
            physicianName.setText(generic.getInsuranceType());
            physicianDesignation.setText(generic.getInsuranceCarrier());
            physicianSpecialty.setText(generic.getInsuranceMemberName());
            physicianPhone.setText(generic.getInsuranceMemberID());
            physicianAlternatePhone.setText(generic.getInsurancePhone());
            physicianExtra.setText(generic.getInsuranceNote());
        } else {
            addEditTitle.setText(getString(R.string.add_physician));
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogOpen = false;
                // The purchase check is repeated here, so even an edit form opened from the
                // options menu will not save without a purchase.
                if(session.isAppPurchase()) {
                    // isOkClick makes a burst of taps save only once.
                    if (!isOkClick) {
                        isOkClick = true;
                        saveOrUpdateData(isEdit, generic);
                        // A failed save leaves the dialog up, and OK tries again.
                        if (ad.isShowing()) isOkClick = false;
                    }
                } else {
                    String physicianLimit = getString(R.string.physician_limit);
                    String msg = String.format(getString(R.string.premium_text), physicianLimit);
                    Utility.showPremiumDialog(getContext(), msg);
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
     * Builds a fresh Generic from the trimmed inputs with the same field mapping as the pre-fill,
     * and tags it "Physician" so getDataWithTag finds it. The dialog is dismissed only on success,
     * so a failure leaves the typed values in place.
     */
    private void saveOrUpdateData(boolean isEdit, Generic generic) {
        String name = physicianName.getText().toString().trim();
        String designation = physicianDesignation.getText().toString().trim();
        String specialty = physicianSpecialty.getText().toString().trim();
        String phone = physicianPhone.getText().toString().trim();
        String alternatePhone = physicianAlternatePhone.getText().toString().trim();
        // No field is required; blank inputs are stored as empty strings.
        String extra = physicianExtra.getText().toString().trim();
        Generic newGeneric = new Generic();
        newGeneric.setInsuranceType(name);
        newGeneric.setInsuranceCarrier(designation);
        newGeneric.setInsuranceMemberName(specialty);
        newGeneric.setInsuranceMemberID(phone);
        newGeneric.setInsurancePhone(alternatePhone);
        newGeneric.setType("Physician");
        newGeneric.setInsuranceNote(extra);
        if (isEdit) {
            // An update reuses the original record's id; all other values come only from the form.
            newGeneric.setId(generic.getId());
            try {
                // updateRecord reports success as a boolean; false and a thrown SQLException both
                // end in the same toast.
                if (datasource.updateRecord(newGeneric)) {
                    refreshDataList();
                    ad.dismiss();
                } else {
                    Toast.makeText(getContext(), "Error updating record to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error updating record to database.", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // insertData counts as successful only when it returns a value greater than zero;
                // anything else, or any exception, shows the insert-error toast.
                if (datasource.insertData(newGeneric) > 0) {
                    refreshDataList();
                    ad.dismiss();
                } else {
                    Toast.makeText(getContext(), "Error inserting record to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error inserting record to database.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the "Physician" rows in the stored order and updates the adapter and the empty-state
     * label; any exception is printed and the current list is left unchanged.
     */
    private void refreshDataList() {
        try {
            // Example: flag false, so sort becomes "DESC" and the rows come back in descending
            // order.
            boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(PhysicianFragment.TAG);
            String sort = isAscending ? "ASC" : "DESC";
            List<Generic> alldata = datasource.getDataWithTag("Physician", sort);
            // A null result shows the empty-state text and leaves the adapter's current data as it
            // was.
            if (alldata != null) {
                if (alldata.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
                // Without a purchase the adapter is given an empty list and the empty-state text
                // is shown, even when rows exist.
                if(session.isAppPurchase()) {
                    physicianAdapter.setData(alldata);
                } else {
                    physicianAdapter.setData(new ArrayList<>());
                    noData.setVisibility(View.VISIBLE);
                }
            } else {
                noData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDotCLick(int pos, Generic generic) {
        openDialog(pos, generic);
    }

    @Override
    public void onTelephoneCLick(int pos, Generic generic) {
        // The main phone number is stored in insuranceMemberID, as mapped in saveOrUpdateData.
        phoneNumber = generic.getInsuranceMemberID();
        // With CALL_PHONE granted the call starts at once; otherwise the number waits in
        // phoneNumber until the permission result.
        if(checkPermission()) {
            callNumber(phoneNumber);
        } else {
            requestPermission();
        }
    }

    @Override
    public void onAlternateTelephoneCLick(int pos, Generic generic) {
        // The alternate number comes from insurancePhone and follows the same permission path as
        // the main number.
        phoneNumber = generic.getInsurancePhone();
        if(checkPermission()) {
            callNumber(phoneNumber);
        } else {
            requestPermission();
        }
    }

    /**
     * Shows the row's options dialog with edit and delete; the view entry is hidden because this
     * list offers none.
     */
    private void openDialog(int pos, Generic generic) {
        if (isDialogOpen) {
            return;
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box, null, false);
        ad = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isDialogOpen = false;
                            }
                        }
                ).show();
        isDialogOpen = true;
        dialogView.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first lets openAddEditDialogBox get past its guard, since the
                // dismiss listener does not run before the next line.
                isDialogOpen = false;
                ad.dismiss();
                openAddEditDialogBox(true, generic);
            }
        });
        dialogView.findViewById(R.id.recordView).setVisibility(View.GONE);
        dialogView.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is not stored in ad, so dismissing ad below closes only
                // the options dialog and leaves this one on screen.
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isDialogOpen = false;
                                try {
                                    // The list is reloaded only when the delete reports success. A
                                    // failed delete leaves the list as it was.
                                    if (datasource.deleteRecord(generic)) {
                                        refreshDataList();
                                    }
                                } catch (SQLException e) {
                                    Toast.makeText(getContext(), "Error deleting record from database.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isDialogOpen = false;
                            }
                        })
                        .show();
                // getButton returns the buttons only after show() has created the dialog, so the
                // tinting has to come after it.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                ad.dismiss();
            }
        });
    }

    /**
     * Checked before every call; ACTION_CALL dials directly and needs CALL_PHONE.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    private void requestPermission() {
        // The request goes through the hosting activity, using RequestPermissionCode to tell this
        // result apart from the contacts request.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, RequestPermissionCode);
    }

    public boolean checkContactPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestContactPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, RequestContactPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, since each request asks for a single permission; an
        // empty array means the request was interrupted, and nothing happens.
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean callPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (callPermission) {
                        // Uses the number saved by the tap that started the request.
                        callNumber(phoneNumber);
                    }
                }
                break;
            case RequestContactPermissionCode:
                if (grantResults.length > 0) {
                    boolean contactPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (contactPermission) {
                        // Resumes the contact-pick flow the user began from the form's contact
                        // icon.
                        openContact();
                    }
                }
                break;
        }
    }

    private void callNumber(String phoneNumber) {
        // Example: a stored number "5550100" becomes the URI "tel:5550100".
        String phone = "tel:" + phoneNumber;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(phone));
        startActivity(callIntent);
    }

    public void openContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Started on the activity with PICK_CONTACT, which onActivityResult matches.
        getActivity().startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                // A cancelled pick returns a result other than RESULT_OK and leaves the form
                // unchanged.
                if (resultCode == getActivity().RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        // The contact _ID is the key for looking up its rows in the phone data
                        // table.
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getActivity().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();
                            // "data1" is the column that holds the number in a phone row.
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            physicianPhone.setText(cNumber);
                            phones.close();
                        }
                        // The name is set whether or not a number was found.
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        physicianName.setText(name);
                    }
                }
                break;
        }
    }
}
