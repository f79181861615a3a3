/*
 * Lists the user's secret records and lets them be added, edited and deleted through dialogs.
 * onCreateView wires the views, creates the adapter with an empty list, then calls
 * refreshDataList, which loads records from GenericDataSource and passes them to the adapter only
 * when the session reports a purchase. A row's dot tap arrives through onDotCLick and opens an
 * action dialog; its edit button reopens the add/edit form with that record, and its delete button
 * asks for confirmation first. Both dialogs share the fields ad and isDialogOpen, and while
 * isDialogOpen is set any further open request returns without showing anything.
 */
package tech.melvirix.emergencyinformation.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.adapter.SecretAdapter;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Generic;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Implements SecretAdapter.ItemClickCallBack so the adapter can report row taps back here through
 * onDotCLick.
 */
@SuppressLint("RestrictedApi")
public class SecretsDataFragment extends Fragment implements SecretAdapter.ItemClickCallBack {

    /**
     * Passed to getDataWithTag when loading; saveOrUpdateData writes the same text as each
     * record's type.
     */
    public static final String TAG = "Secret";
    private static final int RequestPermissionCode = 3232;
    private RecyclerView insuranceRecyclerView;
    private TextView addEditTitle, cancel, ok, noData;
    private EditText secretTitle, secretNominee, secretRelation, secretDetails, secretExtra;
    private SecretAdapter secretAdapter;
    /**
     * Set right after a dialog is shown and cleared by dismiss listeners and button handlers; both
     * dialog openers return early while it is true.
     */
    private boolean isDialogOpen;
    /**
     * The most recently shown dialog; the button handlers and saveOrUpdateData dismiss through it,
     * so it must point at the form when a save runs.
     */
    private AlertDialog ad;
    private FloatingActionButton fab;
    private GenericDataSource datasource;
    private SessionManager session;
    /**
     * Read from the "isFromNotification" argument; it is false when no arguments are given.
     */
    private boolean isFromNotification;
    /**
     * Set while OK is being handled so a second tap during the same save does not save twice;
     * cleared when a form opens or a save leaves the form showing.
     */
    private boolean isOkClick = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secret, container, false);
        datasource = GenericDataSource.getInstance(getContext());
        session = SessionManager.getInstance(getContext());
        insuranceRecyclerView = view.findViewById(R.id.secret_recycler_view);
        noData = view.findViewById(R.id.noData);
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddEditDialogBox(false, null);
            }
        });
        // Arguments are optional; without them the fragment behaves as opened normally, with the
        // add button visible.
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }
        // The adapter must exist before refreshDataList runs, because refreshDataList calls
        // setData on it.
        initRecyclerAndAdapter();
        refreshDataList();
        if (isFromNotification) {
            fab.setVisibility(View.GONE);
        }
        return view;
    }

    private void initRecyclerAndAdapter() {
        insuranceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; refreshDataList supplies the real rows, or an empty list when there is no
        // purchase.
        secretAdapter = new SecretAdapter(getContext(), new ArrayList<Generic>(), isFromNotification);
        insuranceRecyclerView.setAdapter(secretAdapter);
        secretAdapter.setItemClickCallback(this);
    }

    private void openAddEditDialogBox(final boolean isEdit, final Generic generic) {
        // Cleared before the guard below, so the flag is reset even when this open request is
        // refused.
        isOkClick = false;
        if (isDialogOpen) {
            return;
        }
        // No parent is given because the dialog supplies the container when the view is set on it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_secret, null, false);
        ad = new AlertDialog.Builder(getContext()).setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = false;
                    }
                }).show();
        // The dismiss listener above clears this flag however the dialog closes, including back
        // press or a tap outside.
        isDialogOpen = true;

        addEditTitle = view.findViewById(R.id.addEditTitle);
        cancel = view.findViewById(R.id.cancel);
        ok = view.findViewById(R.id.ok);
        secretTitle = view.findViewById(R.id.secret_title);
        secretNominee = view.findViewById(R.id.secret_nominee);
        secretRelation = view.findViewById(R.id.secret_relation);
        secretDetails = view.findViewById(R.id.secret_details);
        secretExtra = view.findViewById(R.id.secret_extra);
        // On edit the form is prefilled from the record's insurance-named getters (title from
        // type, nominee from carrier, relation from member name, details from member ID, extra
        // from note); saveOrUpdateData writes them back through the matching setters.
        if (isEdit) {
            addEditTitle.setText(getString(R.string.edit_secret));
            secretTitle.setText(generic.getInsuranceType());
            secretNominee.setText(generic.getInsuranceCarrier());
            secretRelation.setText(generic.getInsuranceMemberName());
            secretDetails.setText(generic.getInsuranceMemberID());
            secretExtra.setText(generic.getInsuranceNote());
        } else {
            addEditTitle.setText(getString(R.string.add_secret));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogOpen = false;
                // Without a purchase nothing is saved: the form stays up and a premium dialog
                // explains the limit instead.
                if (session.isAppPurchase()) {
                    if (!isOkClick) {
                        isOkClick = true;
                        saveOrUpdateData(isEdit, generic);
                        // A failed save leaves the dialog up, and OK tries again.
                        if (ad.isShowing()) isOkClick = false;
                    }
                } else {
                    String message = String.format(getString(R.string.premium_text),
                            getString(R.string.insurace_limit));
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
     * Builds a fresh Generic from the trimmed inputs. On edit only the id is copied from existingGeneric,
     * so the update hits the existing row. The dialog is dismissed only on success.
     */
    private void saveOrUpdateData(boolean isEdit, Generic existingGeneric) {
        // Each input is trimmed; an empty field is stored as an empty string, since nothing here
        // rejects it.
        String secretTitleEntry = secretTitle.getText().toString().trim();
        String secretNomineeEntry = secretNominee.getText().toString().trim();
        String secretRelationEntry = secretRelation.getText().toString().trim();
        String secretDetailsEntry = secretDetails.getText().toString().trim();
        String secretExtraEntry = secretExtra.getText().toString().trim();
        Generic generic = new Generic();
        generic.setInsuranceType(secretTitleEntry);
        generic.setInsuranceCarrier(secretNomineeEntry);
        generic.setInsuranceMemberName(secretRelationEntry);
        generic.setInsuranceMemberID(secretDetailsEntry);
        // The type is fixed to "Secret", matching TAG, so records saved here are the kind
        // refreshDataList loads.
        generic.setType("Secret");
        generic.setInsuranceNote(secretExtraEntry);
        if (isEdit) {
            generic.setId(existingGeneric.getId());
            try {
                // A false result and an SQLException both show the same toast and keep the form
                // open with the user's text intact.
                boolean updateResult = datasource.updateRecord(generic);
                if (updateResult) {
                    // The list is reloaded before the form closes, so the edited values appear as
                    // soon as the dialog goes.
                    refreshDataList();
                    ad.dismiss();
                } else {
                    Toast.makeText(getContext(), "Error updating record to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException exception) {
                exception.printStackTrace();
                Toast.makeText(getContext(), "Error updating record to database.", Toast.LENGTH_SHORT).show();
            }

        } else {
            try {
                // Only an id greater than zero counts as success; zero, a negative id or any
                // exception shows a toast and keeps the form open.
                long insertedId = datasource.insertData(generic);
                if (insertedId > 0)
                {
                    refreshDataList();
                    ad.dismiss();
                }
                else
                {
                    Toast.makeText(getContext(), "Error inserting record to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(getContext(), "Error inserting record to database.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void openDialog(int position, final Generic generic) {
        if (isDialogOpen) {
            return;
        }
        // Builds the per-row action dialog; only its edit and delete buttons are wired, and the
        // view button is hidden.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box, null, false);
        ad = new AlertDialog.Builder(getContext()).setView(view).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDialogOpen = false;
            }
        }).show();
        isDialogOpen = true;
        view.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before calling openAddEditDialogBox so its guard lets the
                // form open; after that call ad refers to the form, not this dialog.
                isDialogOpen = false;
                ad.dismiss();
                openAddEditDialogBox(true, generic);
            }
        });
        view.findViewById(R.id.recordView).setVisibility(View.GONE);
        view.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is a separate dialog that is not stored in ad; the action
                // dialog is dismissed through ad right after the confirmation appears.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int k) {

                                        isDialogOpen = false;
                                        try {
                                            // The list is reloaded only when deleteRecord returns
                                            // true; a false result changes nothing on screen, and
                                            // an SQLException shows a toast.
                                            if (datasource.deleteRecord(generic)) {
                                                refreshDataList();
                                            }
                                        } catch (SQLException exception) {
                                            Toast.makeText(getContext(), "Error deleting record from database.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isDialogOpen = false;
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.show();
                // AlertDialog only creates its buttons when shown, so the colors are applied after
                // show().
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                ad.dismiss();
            }
        });
    }

    @Override
    public void onDotCLick(int position, Generic generic) {
        openDialog(position, generic);
    }

    private void refreshDataList() {
        try {
            // The empty second argument is passed as is; TAG selects the records to load.
            List<Generic> genericList = datasource.getDataWithTag(TAG, "");
            // A null result and an empty list both show the empty-state text.
            if (genericList != null) {
                if (genericList.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
                // Without a purchase the adapter gets an empty list and the empty-state text shows
                // even when records exist, e.g. three stored secrets still display as none.
                if (session.isAppPurchase()) {
                    secretAdapter.setData(genericList);
                } else {
                    secretAdapter.setData(new ArrayList<Generic>());
                    noData.setVisibility(View.VISIBLE);
                }
            } else {
                noData.setVisibility(View.VISIBLE);
            }

        } catch (Exception exception) {
            // Load failures are only printed; the adapter keeps whatever rows it showed before.
            exception.printStackTrace();
        }
    }
}
