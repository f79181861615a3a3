/*
 * Shows the insurance records stored through GenericDataSource under the "Insurance" tag and lets
 * the user add, edit and delete them through dialogs. refreshDataList reloads the records into
 * InsuranceAdapter after each change and toggles the empty-state text and the add button, which
 * stays visible only while the list is empty. Tapping an item's dot opens an action dialog: its
 * edit choice reopens the shared add/edit form, and its delete choice asks for confirmation. The
 * fields ad and isDialogOpen are shared by these dialogs: ad holds the latest one shown, and
 * isDialogOpen stops another from opening over it.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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

public class InsuranceActivity extends MasterActivity implements InsuranceAdapter.ItemClickCallBack {
    private RecyclerView insuranceRecyclerView;
    private InsuranceAdapter insuranceAdapter;
    private TextView noData, ok, cancel, addEditTitle;
    private EditText type, carrier, memberName, memberId, groupId, phone, notes;
    private GenericDataSource datasource;
    /**
     * Used both as the record type stored on each Generic and as the SessionManager key for the
     * sort preference.
     */
    public static final String TAG = "Insurance";
    private AlertDialog ad;
    private FloatingActionButton fab;
    /**
     * True while an add/edit form or action dialog is showing. Each dialog's dismiss listener and
     * its buttons clear it, and taps that arrive while it is set are ignored.
     */
    private boolean isDialogOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        datasource = GenericDataSource.getInstance(this);
        insuranceRecyclerView = findViewById(R.id.insurance_recycler_view);
        noData = findViewById(R.id.noData);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddEditDialogBox(false, null);
            }
        });
        initRecyclerAndAdapter();
        refreshDataList();
        sortDataBy();
    }

    /**
     * Each tap on the sort icon flips the stored boolean and swaps the icon to match, with true
     * showing the ascending icon. It then reloads the list from the data source.
     */
    private void sortDataBy(){
        ImageView imageView = findViewById(R.id.sort_by);
        imageView.setOnClickListener(clickView -> {
            if (SessionManager.getInstance(this).getBoolean(TAG)){
                SessionManager.getInstance(this).setBoolean(TAG,false);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_by_descending));
            }else{
                SessionManager.getInstance(this).setBoolean(TAG,true);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_by_ascending));
            }
            refreshDataList();
        });
    }

    /**
     * The adapter starts with an empty list. Records arrive only through refreshDataList, which
     * onCreate calls right after this.
     */
    private void initRecyclerAndAdapter() {
        // RecyclerView SetUp
        insuranceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Generic> heightArrayList = new ArrayList<>();
        insuranceAdapter = new InsuranceAdapter(this, heightArrayList, false);
        insuranceRecyclerView.setAdapter(insuranceAdapter);
        insuranceAdapter.setItemClickCallback(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the form either empty for a new record (generic is null) or prefilled from an
     * existing one (isEdit true, generic required). The EditText fields are reassigned on every
     * call, and saveOrUpdateData reads whichever form was opened last.
     */
    private void openAddEditDialogBox(boolean isEdit, Generic generic) {
        if (isDialogOpen) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_insurance, null, false);
        ad = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                })
                .show();
        // Set after show, so the guard at the top blocks repeat taps of the add button or of an
        // item's dot.
        isDialogOpen = true;

        addEditTitle = dialogView.findViewById(R.id.addEditTitle);
        cancel = dialogView.findViewById(R.id.cancel);
        ok = dialogView.findViewById(R.id.ok);
        type = dialogView.findViewById(R.id.type);
        carrier = dialogView.findViewById(R.id.carrier);
        memberName = dialogView.findViewById(R.id.memberName);
        memberId = dialogView.findViewById(R.id.memberId);
        groupId = dialogView.findViewById(R.id.groupId);
        phone = dialogView.findViewById(R.id.phone);
        notes = dialogView.findViewById(R.id.notes);

        if (isEdit) {
            addEditTitle.setText(getString(R.string.edit_insurance));
            type.setText(generic.getInsuranceType());
            carrier.setText(generic.getInsuranceCarrier());
            memberName.setText(generic.getInsuranceMemberName());
            memberId.setText(generic.getInsuranceMemberID());
            groupId.setText(generic.getInsuranceGroupId());
            phone.setText(generic.getInsurancePhone());
            notes.setText(generic.getInsuranceNote());
        } else {
            addEditTitle.setText(getString(R.string.add_insurance));
        }

        // The form is dismissed only by saveOrUpdateData on success. If the save fails, the form
        // stays open and a toast is shown.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogOpen = false;
                saveOrUpdateData(isEdit, generic);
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
     * Creates a fresh Generic from the form instead of changing the one passed in. In edit mode
     * only its id is copied, so updateRecord targets the existing record. Success means
     * updateRecord returns true or insertData returns more than 0; the list is then reloaded and
     * the form closed.
     */
    private void saveOrUpdateData(boolean isEdit, Generic generic) {
        String typeText = type.getText().toString();
        String carrierText = carrier.getText().toString();
        String memberNameText = memberName.getText().toString();
        String memberIdText = memberId.getText().toString();
        String groupIdText = groupId.getText().toString();
        String phoneText = phone.getText().toString();
        String notesText = notes.getText().toString();

        Generic insuranceInfo = new Generic();
        insuranceInfo.setInsuranceType(typeText);
        insuranceInfo.setInsuranceCarrier(carrierText);
        insuranceInfo.setInsuranceMemberName(memberNameText);
        insuranceInfo.setInsuranceMemberID(memberIdText);
        insuranceInfo.setInsuranceGroupId(groupIdText);
        insuranceInfo.setInsurancePhone(phoneText);
        // Tagged with TAG, the same value that refreshDataList passes to getDataWithTag.
        insuranceInfo.setType(InsuranceActivity.TAG);
        insuranceInfo.setInsuranceNote(notesText);

        if (isEdit) {
            insuranceInfo.setId(generic.getId());
            try {
                if (datasource.updateRecord(insuranceInfo)) {
                    refreshDataList();
                    ad.dismiss();
                } else {
                    Toast.makeText(this, "Error updating record to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (datasource.insertData(insuranceInfo) > 0) {
                    refreshDataList();
                    ad.dismiss();
                } else {
                    Toast.makeText(this, "Error inserting record to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There are three outcomes. A null result shows the empty-state text and leaves the adapter
     * and add button unchanged. An empty list shows both the text and the add button. One or more
     * records hide both, so no further record can be added from this screen while one exists.
     */
    private void refreshDataList() {

        try {
            List<Generic> insuranceInfoList = datasource.getDataWithTag("Insurance", "");


            if (insuranceInfoList != null) {
                if (insuranceInfoList.size() < 1) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
                if (insuranceInfoList.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }

                insuranceAdapter.setData(insuranceInfoList);
            } else {
                noData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallButtonCLick(int position, Generic generic) {

    }

    @Override
    public void onDotCLick(final int position, final Generic generic) {
        openDialog(position, generic);
    }

    /**
     * Action menu for one record. The view choice is hidden, which leaves edit and delete.
     */
    private void openDialog(final int position, final Generic generic) {
        if (isDialogOpen) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_box, null, false);
        ad = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                })
                .show();
        isDialogOpen = true;

        // Closes the action dialog before opening the form, so the form replaces it in ad and
        // passes the isDialogOpen guard.
        dialogView.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogOpen = false;
                ad.dismiss();
                openAddEditDialogBox(true, generic);
            }
        });

        dialogView.findViewById(R.id.recordView).setVisibility(View.GONE);

        dialogView.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is not stored in ad and does not set isDialogOpen. Both
                // of its buttons just clear the flag.
                AlertDialog dailog = new AlertDialog.Builder(InsuranceActivity.this)
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                isDialogOpen = false;
                                try {
                                    // The list is reloaded only when deleteRecord reports success.
                                    if (datasource.deleteRecord(generic)) {
                                        refreshDataList();
                                    }
                                } catch (SQLException e) {
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                isDialogOpen = false;
                            }
                        })
                        .show();
                // getButton is called after show because an AlertDialog creates its buttons when
                // it is shown.
                dailog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                dailog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                // Closes the action dialog behind the confirmation. Its dismiss listener also
                // clears isDialogOpen.
                ad.dismiss();
            }
        });
    }
}
