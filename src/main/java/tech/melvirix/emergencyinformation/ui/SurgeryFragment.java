/*
 * Shows the surgery records that GenericDataSource returns for the tag "Surgery" and lets the user
 * add, edit and delete them through dialogs. onCreateView wires the views and builds the
 * RecyclerView adapter, then calls refreshDataList. Each successful save, each confirmed delete
 * and each sort toggle calls refreshDataList again. The sort order is a boolean kept in
 * SessionManager under the same tag, and true means ascending. Adding, saving and listing records
 * depend on session.isAppPurchase(); without it a premium dialog appears or the list is emptied.
 * Both dialogs share the isDialogOpen flag, so a second one is not opened while the flag is set.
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
import tech.melvirix.emergencyinformation.adapter.SurgeryAdapter;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Generic;
import tech.melvirix.emergencyinformation.ui.pdf.SurgeryPdfActivity;
import tech.melvirix.emergencyinformation.utils.LazyDatePicker;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Implements the adapter's item click callback, so a tap on a row's dot control opens the action
 * dialog for that record.
 */
@SuppressLint("RestrictedApi")
public class SurgeryFragment extends Fragment implements SurgeryAdapter.ItemClickCallBack {

    private GenericDataSource datasource;
    private TextView addEditTitle, noData, cancel, ok, surgeryDate;
    private EditText surgeryType, surgeryTakenAt, surgeryBodyPart,surgeon, surgeryExtra;
    private LinearLayout surgeryDateLayout;
    private Calendar myCalendar;
    private DatePickerDialog.OnDateSetListener date;
    private FloatingActionButton fab;
    private AlertDialog ad;
    private SurgeryAdapter surgeryAdapter;
    private RecyclerView surgeryRecyclerView;
    /**
     * Blocks a second save while one OK press is being handled. It is reset each time the add/edit
     * dialog opens, and again when a save leaves that dialog showing.
     */
    private boolean isOkClick = false;
    /**
     * Serves two purposes: it is the tag passed to getDataWithTag and the SessionManager key that
     * holds the sort order.
     */
    public final static String TAG = "Surgery";
    /**
     * True while one of this fragment's dialogs is up. It is set right after show(), cleared by
     * each dialog's dismiss listener, and also cleared by the button handlers.
     */
    private boolean isDialogOpen;
    private SessionManager session;
    /**
     * Holds the stored date string of the record being edited, or an empty string when adding.
     * saveOrUpdateData uses it as the date when the picker holds none.
     */
    private String surgeryNewDate = "";
    /**
     * Set in onAttach; onCreateView and the sort handler use it to load the sort icons.
     */
    private Context context;
    private ImageView sortBy;
    private LazyDatePicker lazyDatePicker;
    private static final int RequestPermissionCode = 3232;
    /**
     * Read from the "isFromNotification" argument. When true, the add button is hidden, no options
     * menu is requested, and the adapter receives the flag too.
     */
    private boolean isFromNotification;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surgery, container, false);
        datasource = GenericDataSource.getInstance(getContext());
        session = SessionManager.getInstance(getContext());
        surgeryRecyclerView = view.findViewById(R.id.surgery_recycler_view);
        noData = view.findViewById(R.id.noData);
        noData.setText(getString(R.string.no_data_surgery));
        fab = view.findViewById(R.id.fab);
        // Opens an empty add dialog only when the app is purchased; otherwise it shows the premium
        // message, formatted with the surgery limit string.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isAppPurchase()) {
                    openAddEditDialogBox(false, null);
                } else {
                    String message = String.format(getString(R.string.premium_text), getString(R.string.surgery_limit));
                    Utility.showPremiumDialog(getContext(), message);
                }
            }
        });
        // Must run before initRecyclerAndAdapter, which passes isFromNotification to the adapter's
        // constructor.
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }
        // The adapter starts with an empty list and refreshDataList fills it, so the adapter has
        // to exist first.
        initRecyclerAndAdapter();
        refreshDataList();
        //hide FAB if from notification
        if (isFromNotification) {
            fab.setVisibility(View.GONE);
        }
        if (!isFromNotification) {
            setHasOptionsMenu(true);
        }
        // sortDataBy assigns sortBy, so it has to run before the icon is chosen below.
        sortDataBy(view);
        // The icon mirrors the stored flag: false shows the descending icon, matching the "DESC"
        // order refreshDataList queries.
        if (!SessionManager.getInstance(getContext()).getBoolean(TAG)) {
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
        } else {
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
        }
        return view;
    }

    /**
     * Flips the stored flag, swaps the icon and reloads. For example, a flag of false becomes
     * true, the ascending icon appears, and refreshDataList queries with "ASC".
     */
    private void sortDataBy(View view) {
        sortBy = view.findViewById(R.id.sort_by);
        sortBy.setOnClickListener(view1 -> {
            if (SessionManager.getInstance(getContext()).getBoolean(TAG)) {
                SessionManager.getInstance(getContext()).setBoolean(TAG, false);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
            } else {
                SessionManager.getInstance(getContext()).setBoolean(TAG, true);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
            }
            refreshDataList();
        });
    }

    /**
     * onAttach runs before onCreateView in the fragment lifecycle, so context is already set when
     * the icons load.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Only reached after setHasOptionsMenu(true), which onCreateView skips when the fragment was
     * opened from a notification.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        //pdf menu
        inflater.inflate(R.menu.pdf, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The PDF item starts SurgeryPdfActivity with ProfileFragment's static profileName and
        // profileDetails as extras; any other item goes to the superclass.
        if (item.getItemId() == R.id.pdf) {
            Intent intent = new Intent(getActivity(), SurgeryPdfActivity.class);
            intent.putExtra("profileName", ProfileFragment.profileName);
            intent.putExtra("profileDetails", ProfileFragment.profileDetails);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initRecyclerAndAdapter() {
        surgeryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        surgeryAdapter = new SurgeryAdapter(getContext(), new ArrayList<>(), isFromNotification);
        surgeryRecyclerView.setAdapter(surgeryAdapter);
        // Row taps come back to this fragment through onDotCLick.
        surgeryAdapter.setItemClickCallback(this);
    }

    /**
     * Opens the add dialog (isEdit false; the add button passes a null record) or the edit dialog,
     * which is pre-filled from generic. The dialog is shown first and its views are looked up
     * afterwards.
     */
    private void openAddEditDialogBox(final boolean isEdit, final Generic generic) {
        // Reset before the guard, so a flag left true by an earlier dialog cannot block OK in this
        // one.
        isOkClick = false;
        if (isDialogOpen) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_surgery, null, false);
        // The dismiss listener clears isDialogOpen however the dialog closes, not only through the
        // two buttons.
        ad = new AlertDialog.Builder(getContext()).setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                })
                .show();
        isDialogOpen = true;
        addEditTitle = view.findViewById(R.id.addEditTitle);
        cancel = view.findViewById(R.id.cancel);
        ok = view.findViewById(R.id.ok);
        surgeryDate = view.findViewById(R.id.surgery_date);
        surgeryDateLayout = view.findViewById(R.id.surgery_layout);
        surgeryType = view.findViewById(R.id.surgery_type);
        surgeryTakenAt = view.findViewById(R.id.surgery_taken_at);
        surgeryBodyPart = view.findViewById(R.id.surgery_body_part);
        surgeryExtra = view.findViewById(R.id.surgery_extra);
        surgeon = view.findViewById(R.id.surgeon);
        lazyDatePicker = view.findViewById(R.id.lazyDatePicker);
        lazyDatePicker.setDateFormat(LazyDatePicker.DateFormat.MM_DD_YYYY);
        // The allowed range runs from 1 January 1900 to three years after today.
        Calendar min = Calendar.getInstance();
        min.set(1900, Calendar.JANUARY, 1);
        lazyDatePicker.setMinDate(min.getTime());
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, 3);
        lazyDatePicker.setMaxDate(max.getTime());
        // Values are read through Generic's insurance-named getters, and saveOrUpdateData writes
        // them through the matching setters. The pairs are: type with InsuranceType, date with
        // InsuranceCarrier, hospital with InsuranceMemberName, body part with InsuranceMemberID,
        // surgeon with InsuranceGroupId and notes with InsuranceNote. Both sides must change
        // together.
        if (isEdit) {
            addEditTitle.setText(getString(R.string.edit_surgery));
            surgeryType.setText(generic.getInsuranceType());
            // Keeps the stored date string. If Utility.getDate returns null, the picker stays
            // empty and a save writes this string back unchanged.
            surgeryNewDate = generic.getInsuranceCarrier();
            if (Utility.getDate(surgeryNewDate) != null) {
                lazyDatePicker.setDate(Utility.getDate(surgeryNewDate));
            }
            surgeryDate.setText(generic.getInsuranceCarrier());
            surgeryTakenAt.setText(generic.getInsuranceMemberName());
            surgeryBodyPart.setText(generic.getInsuranceMemberID());
            surgeon.setText(generic.getInsuranceGroupId());
            surgeryExtra.setText(generic.getInsuranceNote());
        } else {
            addEditTitle.setText(getString(R.string.add_surgery));
            // Clears any date left from an earlier edit, so a new record saved without a picked
            // date gets an empty date.
            surgeryNewDate = "";
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays on screen until the save succeeds.
                isDialogOpen = false;
                // Purchase is checked again at save time because the edit dialog is reached from
                // the list, which does not pass through the add button's check.
                if (session.isAppPurchase()) {
                    // Rapid repeated taps cannot run a second insert or update while the first
                    // press is being handled.
                    if (!isOkClick) {
                        isOkClick = true;
                        saveOrUpdateData(isEdit, generic);
                        // A failed save leaves the dialog up, and OK tries again.
                        if (ad.isShowing()) isOkClick = false;
                    }
                } else {
                    String message = String.format(getString(R.string.premium_text), getString(R.string.surgery_limit));
                    Utility.showPremiumDialog(getContext(), message);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared here as well as in the dismiss listener, so the flag is already false
                // when this handler returns.
                isDialogOpen = false;
                ad.dismiss();
            }
        });
    }

    /**
     * Builds a new Generic from the dialog fields, with type "Surgery", then updates or inserts
     * it. Only on success is the list refreshed and the dialog dismissed. On failure or an
     * exception a toast appears and the dialog stays, which the OK handler detects through
     * ad.isShowing().
     */
    private void saveOrUpdateData(boolean isEdit, Generic generic) {
        String type = surgeryType.getText().toString().trim();
        // A picked date is formatted as abbreviated weekday, abbreviated month, day and four-digit
        // year ("EEE, MMM d, yyyy"). With no picked date, it falls back to surgeryNewDate.
        String date = lazyDatePicker.getDate() != null ?
                Utility.getDateInRequiredFormat(lazyDatePicker.getDate(), "EEE, MMM d, yyyy") : surgeryNewDate;
        String hospital = surgeryTakenAt.getText().toString().trim();
        String issue = surgeryBodyPart.getText().toString().trim();
        String extra = surgeryExtra.getText().toString().trim();
        String surged = surgeon.getText().toString().trim();
        Generic gen = new Generic();
        gen.setInsuranceType(type);
        gen.setInsuranceCarrier(date);
        gen.setInsuranceMemberName(hospital);
        gen.setInsuranceMemberID(issue);
        // This type text is the same string as TAG, the tag refreshDataList passes to
        // getDataWithTag.
        gen.setType("Surgery");
        gen.setInsuranceGroupId(surged);
        gen.setInsuranceNote(extra);
        if (isEdit) {
            // Carries the edited record's id into the update; every other value comes from the
            // dialog.
            gen.setId(generic.getId());
            try {
                // A false return shows the same toast as an SQLException. This branch catches only
                // SQLException, while the insert branch catches any Exception.
                if (datasource.updateRecord(gen)) {
                    refreshDataList();
                    ad.dismiss();
                } else {
                    Toast.makeText(getContext(), "Error updating record to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException throwable) {
                throwable.printStackTrace();
                Toast.makeText(getContext(), "Error updating record to database.", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // An insert counts as a success only when it returns a value above zero; zero or
                // less shows the error toast.
                if (datasource.insertData(gen) > 0) {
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
     * Action dialog for a tapped row, offering edit and delete; the view action is hidden.
     */
    private void openDialog(int position, Generic generic) {
        if (isDialogOpen) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box, null, false);
        ad = new AlertDialog.Builder(getContext()).setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                })
                .show();
        isDialogOpen = true;
        view.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before calling openAddEditDialogBox, whose guard would otherwise return
                // at once.
                isDialogOpen = false;
                ad.dismiss();
                openAddEditDialogBox(true, generic);
            }
        });
        view.findViewById(R.id.recordView).setVisibility(View.GONE);
        view.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete asks for confirmation in a separate dialog. Yes refreshes the list only
                // when deleteRecord returns true, and an SQLException shows a toast.
                AlertDialog a = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isDialogOpen = false;
                                try {
                                    if (datasource.deleteRecord(generic)) {
                                        refreshDataList();
                                    }
                                } catch (SQLException throwables) {
                                    Toast.makeText(getContext(), "Error deleting record from database.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isDialogOpen = false;
                            }
                        })
                        .show();
                // Colours are set after show() because AlertDialog.getButton returns the buttons
                // only once the dialog is shown.
                a.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                a.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                // The action dialog closes right after the confirmation appears, and its dismiss
                // listener clears isDialogOpen. The confirmation dialog itself does not set the
                // flag.
                ad.dismiss();
            }
        });
    }

    @Override
    public void onDotCLick(int position, Generic generic) {
        // Adapter callback for a row's dot control.
        openDialog(position, generic);
    }

    /**
     * Loads records in the stored order, "ASC" when the flag is true and "DESC" otherwise. A
     * non-empty list hides noData, while an empty or null result shows it. Without a purchase the
     * adapter gets an empty list and noData shows even when records exist. Any exception is
     * printed and the adapter keeps its previous data.
     */
    private void refreshDataList() {
        try {
            List<Generic> generics;
            boolean isAsc = SessionManager.getInstance(getContext()).getBoolean(TAG);
            generics = datasource.getDataWithTag(TAG, isAsc ? "ASC" : "DESC");
            if (generics != null) {
                if (generics.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
                if (session.isAppPurchase()) {
                    surgeryAdapter.setData(generics);
                } else {
                    surgeryAdapter.setData(new ArrayList<>());
                    noData.setVisibility(View.VISIBLE);
                }
            } else {
                noData.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
