/*
 * Shows the records tagged "allergy" from DataSource in a RecyclerView and lets the user add,
 * view, edit, delete or export them to PDF. Sort order is a per-tag boolean in SessionManager,
 * toggled by an icon. Non-purchasers see only the first record and may add only while none exist.
 * The fragment registers itself as a transaction listener on DataSource in onCreateView, reloads
 * on onCommit, and unregisters in onDestroyView. AddDataActivity is started with REQUEST_CODE, and
 * a RESULT_OK reply reloads the list.
 */
package tech.melvirix.emergencyinformation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.adapter.MedicalAdapter;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Medical;
import tech.melvirix.emergencyinformation.ui.pdf.GenericMedicalPdfActivity;
import tech.melvirix.emergencyinformation.utils.OnClickPressUpdateDelete;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * A simple {@link Fragment} subclass.
 */

public class AllergyFragment extends Fragment implements MedicalAdapter.ItemClickCallBack, SQLiteTransactionListener {
    /**
     * Used as the record tag in queries, as the "from" extra for other screens, and as the
     * SessionManager key for this list's sort order.
     */
    public static final String TAG = "allergy";
    private static final String ITEM = "isFromNotification";
    /**
     * Shared by the add and edit launches, so either result reloads through onActivityResult.
     */
    private static final int REQUEST_CODE = 111;
    private MedicalAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView noData;
    private LinearLayoutManager mLayoutManager;
    private FloatingActionButton fab;
    private AlertDialog ad;
    private DataSource dataSource;
    /**
     * Set in onAttach and used for drawable lookups in onCreateView and the sort click handler.
     */
    private Context context;
    private boolean isFromNotification;
    /**
     * Stops a second options dialog opening while one is on screen. It is cleared by the dialog's
     * dismiss listener.
     */
    private boolean isDialogOpen;
    private SessionManager sessionManager;
    private ImageView sortBy;

    public AllergyFragment() {
        // Required empty public constructor
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_allergy, container, false);

        sessionManager = SessionManager.getInstance(getContext());

        // Without arguments the flag stays false, so the FAB is shown and the options menu is
        // enabled.
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean(ITEM);
        }

        fab = view.findViewById(R.id.fab);
        if (isFromNotification) {
            // hide float action button
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        noData = view.findViewById(R.id.noData);
        noData.setText(getString(R.string.no_data_allergy));
        mRecyclerView.setHasFixedSize(true);

        dataSource = DataSource.getInstance(getContext());
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty and retrieveData fills it. The notification flag is passed
        // through to the adapter.
        mAdapter = new MedicalAdapter(new ArrayList<Medical>(), getContext(), isFromNotification);
        mRecyclerView.setAdapter(mAdapter);

        // Registered before the first load. It is paired with removeListener in onDestroyView.
        dataSource.addListener(this);

        mAdapter.setItemClickCallback(this);
        retrieveData();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabButtonClickListener();
            }
        });

        if (!isFromNotification) {
            setHasOptionsMenu(true);
        }

        // Must run before the icon is set below, because it is what assigns sortBy.
        sortDataBy(view);
        // false selects the descending icon, matching the "DESC" order retrieveData uses for the
        // same value.
        boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(AllergyFragment.TAG);
        if (!isAscending) {
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
        } else {
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
        }
        return view;
    }

    private void sortDataBy(View view) {
        sortBy = view.findViewById(R.id.sort_by);
        // Each tap flips the stored flag, swaps the icon to match and reloads in the new order.
        sortBy.setOnClickListener(view1 -> {
            boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(AllergyFragment.TAG);
            if (isAscending) {
                SessionManager.getInstance(getContext()).setBoolean(AllergyFragment.TAG, false);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
            } else {
                SessionManager.getInstance(getContext()).setBoolean(AllergyFragment.TAG, true);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
            }
            retrieveData();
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
        // The export gets the profile name and details from ProfileFragment's static fields.
        if (item.getItemId() == R.id.pdf) {
            Intent intent = new Intent(getActivity(), GenericMedicalPdfActivity.class);
            intent.putExtra("type", "allergy");
            intent.putExtra("profileName", ProfileFragment.profileName);
            intent.putExtra("profileDetails", ProfileFragment.profileDetails);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fabButtonClickListener() {
        try {
            // Adding is open when no allergy record exists, or always for purchasers. Example: one
            // record and no purchase shows the premium dialog with the allergies limit. An
            // exception from the count query is printed, and nothing opens.
            if (dataSource.getAllRecordCount(AllergyFragment.TAG) < 1) {
                Intent i = new Intent(getActivity(), AddDataActivity.class);
                i.putExtra("from", TAG);
                i.putExtra("isEdit", false);
                startActivityForResult(i, REQUEST_CODE);
            } else if (SessionManager.getInstance(getContext()).isAppPurchase()) {
                Intent i = new Intent(getActivity(), AddDataActivity.class);
                i.putExtra("from", TAG);
                i.putExtra("isEdit", false);
                startActivityForResult(i, REQUEST_CODE);
            } else {
                String data = String.format(getString(R.string.premium_text), getString(R.string.allergies_limit));
                Utility.showPremiumDialog(getContext(), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void retrieveData() {
        try {
            boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(AllergyFragment.TAG);
            // The stored flag is turned into the "ASC" or "DESC" string passed to the query.
            List<Medical> result = dataSource.getAllRecord(TAG, isAscending ? "ASC" : "DESC");
            if (result != null) {
                if (result.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
                // Non-purchasers get a list of at most one element, the first in the current
                // order. With 3 records sorted DESC, only result.get(0) from that order is shown.
                if (sessionManager.isAppPurchase()) {
                    mAdapter.add(result);
                } else {
                    // get only one item from 0th position
                    List<Medical> item = new ArrayList<Medical>();
                    if (result.size() > 0) {
                        // Add only one item to show to the user
                        item.add(result.get(0));
                    }
                    mAdapter.add(item);
                    if (result.size() > 0) {
                        noData.setVisibility(View.GONE);
                    } else {
                        noData.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A null result shows the empty message and leaves the adapter as it was.
                noData.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only for this fragment's own launches that reported success.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            retrieveData();
        }
    }

    @Override
    public void onItemCLick(int position, Medical data) {
        openDialog(position, data);
    }

    @Override
    public void onCardViewClick(int position, Medical data) {
        openViewIntent(data);
    }

    private void openDialog(int position, final Medical data) {
        if (isDialogOpen) {
            // return if dialog is opened.
            return;
        }

        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_box, null, false);

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = false;
                    }
                });

        // The shown dialog is kept in ad so each button handler can close it.
        ad = alert.show();
        isDialogOpen = true;

        dialogView.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "isEditFromView" is not set, so AddDataActivity treats it as true. The returned
                // record is ignored here, since the list reloads anyway.
                Intent intent = new Intent(getContext(), AddDataActivity.class);
                intent.putExtra("from", TAG);
                intent.putExtra("data", data);
                intent.putExtra("isEdit", true);
                startActivityForResult(intent, REQUEST_CODE);
                ad.dismiss();
            }
        });

        dialogView.findViewById(R.id.recordView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openViewIntent(data);
                ad.dismiss();
            }
        });

        dialogView.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only on "yes", and the list reloads only when deleteData
                // reports success.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (OnClickPressUpdateDelete.deleteData(dataSource, data)) {
                                    retrieveData();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .show();

                // getButton works only after show(), which is why colors are set here. The options
                // dialog is closed once the confirmation is up.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                ad.dismiss();
            }
        });

    }

    private void openViewIntent(Medical data) {
        Intent intent = new Intent(getContext(), ViewDataActivity.class);
        intent.putExtra("from", TAG);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * Returns a separate fragment whose arguments carry the notification flag. The instance it is
     * called on is unchanged.
     */
    public AllergyFragment newInstance(boolean isFromNotification) {
        AllergyFragment fragment = new AllergyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ITEM, isFromNotification);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onBegin() {

    }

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
        // Unregisters so commits after the view is destroyed no longer reach retrieveData.
        dataSource.removeListener(this);
    }
}
