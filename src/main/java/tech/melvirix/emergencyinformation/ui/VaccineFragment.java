/*
 * Lists the vaccine records saved under the type "Vaccine" and lets a user who has purchased the
 * app add, edit and delete them through dialogs. An options-menu item opens a PDF screen.
 * onCreateView wires the list, the add button and the sort toggle, then refreshDataList reads the
 * records in the order set by a flag kept in SessionManager under the same key. Tapping a record's
 * dots reaches onDotCLick, which opens an action dialog; its edit button leads to
 * openAddEditDialogBox, whose OK calls saveOrUpdateData to write the record and reload the list.
 * The fields ad and isDialogOpen are shared by both dialogs, so only one of them is open at a
 * time.
 */
package tech.melvirix.emergencyinformation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.adapter.VaccineAdapter;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Generic;
import tech.melvirix.emergencyinformation.ui.pdf.VaccinePdfActivity;
import tech.melvirix.emergencyinformation.utils.LazyDatePicker;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Shows all vaccine and allow user to add and edit.
 */

@SuppressLint("RestrictedApi")
public class VaccineFragment extends Fragment implements VaccineAdapter.ItemClickCallBack {
    /**
     * Serves as the record type written with each vaccine and as the SessionManager key for the
     * sort order. refreshDataList only reads records stored with this type.
     */
    public static final String TAG = "Vaccine";
    private static final int RequestPermissionCode = 3232;
    /**
     * Read from the "isFromNotification" argument. When true, the add button is hidden, the
     * options menu is not enabled, and the adapter is built with this flag.
     */
    private boolean isFromNotification;
    private RecyclerView insuranceRecyclerView;
    private VaccineAdapter vaccineAdapter;
    /**
     * Set in onAttach. The sort icon lookups use it and rely on onAttach having run before
     * onCreateView, which the fragment lifecycle ensures.
     */
    private Context context;
    private TextView noData;
    private FloatingActionButton fab;
    private GenericDataSource datasource;
    /**
     * Holds whichever dialog is open, the action dialog or the add/edit dialog. Each open replaces
     * it, and saveOrUpdateData dismisses it after a successful write.
     */
    private AlertDialog ad;
    private TextView addEditTitle, cancel, ok, vaccinationDate;
    private EditText vaccinationType, vaccinationTakenAt, vaccinationBodyPart, vaccinationExtra;
    private LinearLayout vaccinationDateLayout;
    private DatePickerDialog.OnDateSetListener date;
    private Calendar myCalendar;
    /**
     * Reset to false each time the add/edit dialog opens.
     */
    private boolean isOkClick = false;
    private SessionManager session;
    private ImageView sortBy;
    /**
     * True while a dialog built here is showing. Both open methods return early when it is set,
     * and each dialog's dismiss listener clears it.
     */
    private boolean isDialogOpen;
    private LazyDatePicker lazyDatePicker;
    /**
     * Date text of the record being edited, or empty for a new one. saveOrUpdateData stores it
     * unchanged when the picker holds no date, so a stored date that Utility.getDate cannot parse
     * survives an edit.
     */
    private String vaccineDate = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vaccine, container, false);
        datasource = GenericDataSource.getInstance(getContext());
        session = SessionManager.getInstance(getContext());
        insuranceRecyclerView = view.findViewById(R.id.vaccine_recycler_view);
        noData = view.findViewById(R.id.noData);
        noData.setText(getString(R.string.no_data_vaccine));

        fab = view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding needs a purchase. Otherwise the premium dialog shows the premium_text
                // format filled with the vaccine_limit string.
                if (session.isAppPurchase())
                    openAddEditDialogBox(false, null);
                else {
                    String text = String.format(getString(R.string.premium_text), getString(R.string.vaccine_limit));
                    Utility.showPremiumDialog(getContext(), text);
                }
            }
        });

        // Missing arguments leave isFromNotification false: the normal mode, with the add button
        // and the menu.
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }

        // The adapter must exist before refreshDataList, which hands the loaded list to it.
        initRecyclerAndAdapter();
        refreshDataList();

        if (isFromNotification) {
            fab.setVisibility(View.GONE);
        }
        if (!isFromNotification) {
            setHasOptionsMenu(true);
        }

        // sortDataBy assigns sortBy, so it must run before the icon is set below.
        sortDataBy(view);

        // A stored false selects "DESC" in refreshDataList, so the descending icon is shown to
        // match.
        if (!(SessionManager.getInstance(getContext()).getBoolean(TAG))) {
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
        } else {
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
        }


        return view;
    }

    /**
     * Each tap flips the stored sort flag, swaps the icon to match, and reloads the list so the
     * new order shows at once. For example, a stored true becomes false, the descending icon
     * appears, and the next query uses "DESC".
     */
    private void sortDataBy(final View view) {
        sortBy = view.findViewById(R.id.sort_by);
        sortBy.setOnClickListener(v -> {
            if ((SessionManager.getInstance(getContext()).getBoolean(TAG))) {
                SessionManager.getInstance(getContext()).setBoolean(TAG, false);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
            } else {
                SessionManager.getInstance(getContext()).setBoolean(TAG, true);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
            }

            refreshDataList();
        });

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.pdf, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Opens the PDF screen, passing the profile name and details held in ProfileFragment's
        // static fields.
        if (item.getItemId() == R.id.pdf) {
            Intent intent = new Intent(getActivity(), VaccinePdfActivity.class);
            intent.putExtra("profileName", ProfileFragment.profileName);
            intent.putExtra("profileDetails", ProfileFragment.profileDetails);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initRecyclerAndAdapter() {
        insuranceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list; refreshDataList supplies the records. The fragment registers
        // itself so that dot taps come back to onDotCLick.
        vaccineAdapter = new VaccineAdapter(getContext(), new ArrayList<Generic>(), isFromNotification);
        insuranceRecyclerView.setAdapter(vaccineAdapter);
        vaccineAdapter.setItemClickCallback(this);
    }

    /**
     * Builds and shows the add/edit dialog. With isEdit true, the fields are filled from generic,
     * which must then be non-null.
     */
    private void openAddEditDialogBox(final boolean isEdit, final Generic generic) {

        isOkClick = false;
        // A call made while a dialog is showing does nothing, so repeated taps do not stack
        // dialogs.
        if (isDialogOpen)
            return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_vaccine, null, false);
        ad = new AlertDialog.Builder(getContext())
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                }).show();
        // Set right after show(). The listener attached above clears it on any dismissal,
        // including a back press.
        isDialogOpen = true;
        addEditTitle = view.findViewById(R.id.addEditTitle);
        cancel = view.findViewById(R.id.cancel);
        ok = view.findViewById(R.id.ok);

        vaccinationDate = view.findViewById(R.id.vaccination_date);
        vaccinationDateLayout = view.findViewById(R.id.vaccination_layout);
        vaccinationType = view.findViewById(R.id.vaccination_type);
        vaccinationTakenAt = view.findViewById(R.id.vaccination_taken_at);
        vaccinationBodyPart = view.findViewById(R.id.vaccination_body_part);
        vaccinationExtra = view.findViewById(R.id.vaccination_extra);
        lazyDatePicker = view.findViewById(R.id.lazyDatePicker);
        lazyDatePicker.setDateFormat(LazyDatePicker.DateFormat.MM_DD_YYYY);

        // January 1, 1900 is the earliest date the picker accepts.
        Calendar minDate = Calendar.getInstance();
        minDate.set(1900, Calendar.JANUARY, 1);
        lazyDatePicker.setMinDate(minDate.getTime());

        Calendar maxDate = Calendar.getInstance();
        // The latest accepted date is three years after the moment this dialog opens.
        maxDate.add(Calendar.YEAR, 3);
        lazyDatePicker.setMaxDate(maxDate.getTime());

        if (isEdit) {
            addEditTitle.setText(getString(R.string.edit_vaccine));
            vaccinationType.setText(generic.getInsuranceType());
            // The stored date text is kept in vaccineDate. The picker is set only when
            // Utility.getDate can parse the text; otherwise the picker stays empty and the text is
            // reused on save.
            vaccineDate = generic.getInsuranceCarrier();
            if (Utility.getDate(vaccineDate) != null)
                lazyDatePicker.setDate(Utility.getDate(vaccineDate));
            vaccinationDate.setText(generic.getInsuranceCarrier());
            vaccinationTakenAt.setText(generic.getInsuranceMemberName());
            vaccinationBodyPart.setText(generic.getInsuranceMemberID());
            vaccinationExtra.setText(generic.getInsuranceNote());
        } else {
            addEditTitle.setText(getString(R.string.add_vaccine));
            vaccineDate = "";
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOkClick lets only the first OK tap of a save write to the database, so a
                // double tap cannot insert the same vaccine twice.
                isDialogOpen = false;
                // Saving also needs a purchase. Without one, the premium dialog shows and the
                // add/edit dialog stays open.
                if (session.isAppPurchase()) {
                    if (!isOkClick) {
                        isOkClick = true;
                        saveOrUpdateData(isEdit, generic);
                        // A failed save leaves the dialog up, and OK tries again.
                        if (ad.isShowing()) isOkClick = false;
                    }
                } else {
                    String text = String.format(getString(R.string.premium_text), getString(R.string.vaccine_limit));
                    Utility.showPremiumDialog(getContext(), text);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDialogOpen = false;
                // Dismissing also fires the dismiss listener, which clears isDialogOpen again.
                ad.dismiss();
            }
        });
    }

    /**
     * Reads the dialog fields into a new Generic. It inserts that record, or for an edit updates
     * the row with generic's id. Only a successful write reloads the list and closes the dialog,
     * which is how the OK handler detects a failure: ad is still showing.
     */
    private void saveOrUpdateData(boolean isEdit, Generic generic) {
        String type = vaccinationType.getText().toString().trim();
        String date;
        // A picked date is stored as text in the "EEE, MMM d, yyyy" pattern. With no picked date,
        // the earlier text is kept, which is empty for a new record.
        if (lazyDatePicker.getDate() != null) {
            date = Utility.getDateInRequiredFormat(lazyDatePicker.getDate(), "EEE, MMM d, yyyy");
        } else {
            date = vaccineDate;
        }

        String takenAt = vaccinationTakenAt.getText().toString().trim();
        String bodyPart = vaccinationBodyPart.getText().toString().trim();
        String extra = vaccinationExtra.getText().toString().trim();

        Generic vaccineData = new Generic();

        // The vaccine fields go into the Generic insurance setters in this order: type, date,
        // place taken, body part and note. The edit branch of openAddEditDialogBox reads them back
        // from the matching getters, and setType(TAG) marks the row as a vaccine.
        vaccineData.setInsuranceType(type);
        vaccineData.setInsuranceCarrier(date);
        vaccineData.setInsuranceMemberName(takenAt);
        vaccineData.setInsuranceMemberID(bodyPart);
        vaccineData.setType(TAG);
        vaccineData.setInsuranceNote(extra);


        // On update, a false result or an SQLException shows a toast and leaves the dialog open
        // for another try.
        if (isEdit) {
            vaccineData.setId(generic.getId());
            try {
                boolean isUpdated = datasource.updateRecord(vaccineData);
                if (isUpdated) {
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
                long id = datasource.insertData(vaccineData);
                // The id returned by insertData must be positive to count as saved. Zero or a
                // negative id, like any exception, shows a toast and leaves the dialog open.
                if (id > 0) {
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
     * Shows the action dialog for one record. Edit reopens the record in the add/edit dialog, the
     * view button is hidden, and delete asks for confirmation first.
     */
    private void openDialog(final int position, final Generic generic) {

        if (isDialogOpen)
            return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box, null, false);
        ad = new AlertDialog.Builder(getContext())
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                }).show();
        isDialogOpen = true;

        view.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared and the dialog closed before calling openAddEditDialogBox,
                // because that method returns at once while isDialogOpen is true.
                isDialogOpen = false;
                ad.dismiss();
                openAddEditDialogBox(true, generic);
            }
        });

        view.findViewById(R.id.recordView).setVisibility(View.GONE);
        view.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is not kept in ad. The ad.dismiss() below closes the
                // action dialog right after this one shows, and that dismissal clears isDialogOpen
                // through its listener.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isDialogOpen = false;
                                try {
                                    // A false result leaves the list as it is with no message;
                                    // only an SQLException shows a toast.
                                    boolean isDeleted = datasource.deleteRecord(generic);
                                    if (isDeleted) {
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
                                isDialogOpen = false;

                            }
                        })
                        .show();
                // AlertDialog buttons exist only after show(), so their colours are set after the
                // builder's show call.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor
                        (getResources().getColor(R.color.active_tab_color));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor
                        (getResources().getColor(R.color.active_tab_color));
                ad.dismiss();
            }
        });


    }

    @Override
    public void onDotCLick(int position, Generic generic) {
        openDialog(position, generic);
    }

    /**
     * Loads every record of type TAG in the order the stored flag selects and passes them to the
     * adapter. Without a purchase, the adapter gets an empty list and the empty-state text shows
     * even when records exist; a null result also shows it. Any exception is printed and the list
     * is left as it was.
     */
    private void refreshDataList() {
        try {
            boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(TAG);

            List<Generic> data = datasource.getDataWithTag(TAG, isAscending ? "ASC" : "DESC");
            if (data != null) {
                if (data.size() > 0)
                    noData.setVisibility(View.GONE);
                else
                    noData.setVisibility(View.VISIBLE);
                if (session.isAppPurchase())
                    vaccineAdapter.setData(data);
                else {
                    vaccineAdapter.setData(new ArrayList<Generic>());
                    noData.setVisibility(View.VISIBLE);
                }
            } else
                noData.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
