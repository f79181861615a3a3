/*
 * Lists the stored records of the "medical" type and lets the user add, view, edit, delete and
 * export them to a PDF screen. onCreateView wires the views, registers the fragment as a
 * transaction listener on the shared DataSource and loads the list through retrieveData. The sort
 * toggle, a successful add/edit result, a confirmed delete and a committed transaction all call
 * retrieveData again to re-query and refill the adapter. The sort direction is a boolean kept in
 * SessionManager under TAG. Without the app purchase only the first record is listed, and adding a
 * second opens a premium dialog.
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
import tech.melvirix.emergencyinformation.adapter.MedicalAdapter;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Medical;
import tech.melvirix.emergencyinformation.ui.pdf.GenericMedicalPdfActivity;
import tech.melvirix.emergencyinformation.utils.OnClickPressUpdateDelete;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Implements the adapter's click callback for row taps, and SQLiteTransactionListener so that
 * commits reported by DataSource refresh the list.
 */
@SuppressLint("RestrictedApi")
public class MedicalFragment extends Fragment implements MedicalAdapter.ItemClickCallBack, SQLiteTransactionListener {

    /**
     * Record type passed to DataSource queries and to the add, view and PDF screens; it is also
     * the SessionManager key for this list's sort direction.
     */
    public static final String TAG = "medical";
    FloatingActionButton fab;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MedicalAdapter mAdapter;
    /**
     * Argument key under which newInstance stores the notification flag that onCreateView reads
     * back.
     */
    private static final String ITEM = "isFromNotification";
    /**
     * When true, the add button is hidden, no options menu is requested and the adapter is told
     * about it.
     */
    private boolean isFromNotification;
    /**
     * Set in onAttach, which the framework runs before onCreateView, and used to load the sort
     * icon drawables.
     */
    private Context context;
    private DataSource dataSource;
    private TextView noData;
    private SessionManager sessionManager;
    /**
     * Identifies add/edit results in onActivityResult; results under any other code do not refresh
     * the list.
     */
    private final static int REQUEST_CODE = 101;
    private AlertDialog ad;
    /**
     * Keeps openDialog from stacking a second options dialog; set after show and cleared only by
     * the dismiss listener.
     */
    private boolean isDialogOpen;
    private ImageView sortBy;

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diseases, container, false);
        // Arguments are absent when the fragment is created without newInstance; the flag then
        // stays false, so the add button and menu appear.
        if (getArguments()!= null){
            isFromNotification = getArguments().getBoolean(ITEM);
        }
        sessionManager = SessionManager.getInstance(getContext());
        fab = view.findViewById(R.id.fab);
        if (isFromNotification){
            fab.setVisibility(View.GONE);
        }else {
            fab.setVisibility(View.VISIBLE);
        }
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        noData = view.findViewById(R.id.noData);
        noData.setText(getString(R.string.no_data_diseases));
        mRecyclerView.setHasFixedSize(true);
        // DataSource and the adapter must both exist before retrieveData below, which queries the
        // one and fills the other.
        dataSource = DataSource.getInstance(getContext());
        // Paired with removeListener in onDestroyView, so onCommit only refreshes while this
        // fragment's view exists.
        dataSource.addListener(this);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with an empty list; retrieveData supplies the rows.
        mAdapter = new MedicalAdapter(new ArrayList<>(), getContext(),isFromNotification);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickCallback(this);
        retrieveData();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabButtonClickListener();

            }
        });
        if (!isFromNotification){
            setHasOptionsMenu(true);
        }

        // Must run before the icon lines below because it assigns sortBy; the icon then matches
        // the stored direction.
        sortDataBy(view);
        boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(MedicalFragment.TAG);
        if (isAscending){
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
        }else{
            sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
        }
        return view;
    }

    /**
     * Assigns sortBy and makes each tap flip the stored direction: true becomes false with the
     * descending icon, false becomes true with the ascending icon, and then the list is re-queried
     * in the new order.
     */
    private void sortDataBy(View view) {
        sortBy = view.findViewById(R.id.sort_by);
        sortBy.setOnClickListener(view1 -> {
            boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(MedicalFragment.TAG);
            if (isAscending){
                SessionManager.getInstance(getContext()).setBoolean(MedicalFragment.TAG,false);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_descending));
            }else {
                SessionManager.getInstance(getContext()).setBoolean(MedicalFragment.TAG,true);
                sortBy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_by_ascending));
            }

            retrieveData();
        });
    }


    @Override
    public void onAttach(@NonNull Context context){
        super.onAttach(context);
        // Kept for drawable lookups in onCreateView and in the sort handler.
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the PDF export item; this is only reached when setHasOptionsMenu(true) ran, meaning
        // the fragment was not opened from a notification.
        inflater.inflate(R.menu.pdf,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId()== R.id.pdf){
            Intent intent = new Intent(getActivity(), GenericMedicalPdfActivity.class);
            intent.putExtra("type",TAG);
            // Profile name and details are read from ProfileFragment's static fields at the moment
            // of the tap.
            intent.putExtra("profileName",ProfileFragment.profileName);
            intent.putExtra("profileDetails",ProfileFragment.profileDetails);
            startActivity(intent);
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Decides whether a new record may be added. With 0 stored records the add screen always
     * opens; with 1 or more it opens only after purchase, and otherwise a premium dialog built
     * from premium_text and medical_limit is shown. Any exception from the count query is printed,
     * and the tap then does nothing further.
     */
    private void fabButtonClickListener(){
        try {
            long count = dataSource.getAllRecordCount(MedicalFragment.TAG);
            if (count < 1){
                Intent intent = new Intent(getActivity(), AddDataActivity.class);
                intent.putExtra("from",MedicalFragment.TAG);
                intent.putExtra("isEdit",false);
                startActivityForResult(intent,REQUEST_CODE);
            }else {
                if (SessionManager.getInstance(getContext()).isAppPurchase()){
                    Intent intent = new Intent(getActivity(), AddDataActivity.class);
                    intent.putExtra("from",MedicalFragment.TAG);
                    intent.putExtra("isEdit",false);
                    startActivityForResult(intent,REQUEST_CODE);
                }else {
                    String text = String.format(getString(R.string.premium_text), getString(R.string.medical_limit));
                    Utility.showPremiumDialog(getContext(),text);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Queries all records of this type in the stored direction ("ASC" when true, "DESC" when
     * false) and hands them to the adapter. A null result only shows the empty-state text and
     * leaves the adapter as it was. An SQLException is printed and the list keeps its previous
     * contents.
     */
    private void retrieveData() {
        try {
            boolean isAscending = SessionManager.getInstance(getContext()).getBoolean(MedicalFragment.TAG);
            List<Medical> list = dataSource.getAllRecord(MedicalFragment.TAG,isAscending ? "ASC" : "DESC");
            if (list != null){
                if (list.size() > 0){
                    noData.setVisibility(View.GONE);
                }else {
                    noData.setVisibility(View.VISIBLE);
                }
                if (sessionManager.isAppPurchase()){
                    mAdapter.add(list);
                }else {
                    // Without the purchase only the first record is shown
                    List<Medical> list1 = new ArrayList<>();
                    // For example, three stored records yield a one-item list holding the first
                    // record in the current sort order; zero records yield an empty list.
                    if (list.size() >0){
                        list1.add(list.get(0));
                    }
                    mAdapter.add(list1);

                    // Empty-state visibility follows the full query result, not the trimmed list.
                    if (list.size() > 0){
                        noData.setVisibility(View.GONE);
                    }else {
                        noData.setVisibility(View.VISIBLE);
                    }
                }

            }else {
                noData.setVisibility(View.VISIBLE);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this fragment's add/edit launches that return RESULT_OK refresh the list; a
        // cancelled screen leaves it untouched.
        if (requestCode == REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                retrieveData();
            }
        }
    }

    /**
     * A row tap opens the edit/view/delete menu; a card tap goes straight to the detail screen.
     */
    @Override
    public void onItemCLick(int position, Medical medical) {
        openDialog(position,medical);
    }

    @Override
    public void onCardViewClick(int position, Medical medical) {
        openViewIntent(medical);
    }

    /**
     * Sends the tapped record with the type tag to the detail screen.
     */
    private void openViewIntent(Medical medical) {
        Intent intent = new Intent(getContext(), ViewDataActivity.class);
        intent.putExtra("from",MedicalFragment.TAG);
        intent.putExtra("data",medical);
        startActivity(intent);
    }

    /**
     * Shows the per-record menu of edit, view and delete; each choice dismisses the menu itself.
     */
    private void openDialog(int position, Medical medical) {
        // A second tap while a menu is showing is ignored.
        if (isDialogOpen){
            return;
        }
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box, null, false);

        ad = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setOnDismissListener(dialog -> {
                    isDialogOpen = false;
                })
                .show();
        // Set only once a dialog exists; dismissal by any path resets it through the listener
        // above.
        isDialogOpen = true;


        dialogView.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Editing reuses the add screen with isEdit true and the record attached; its OK
                // result refreshes through onActivityResult.
                final Intent intent = new Intent(getContext(), AddDataActivity.class);
                intent.putExtra("from",MedicalFragment.TAG);
                intent.putExtra("data",medical);
                intent.putExtra("isEdit",true);
                startActivityForResult(intent,REQUEST_CODE);

                ad.dismiss();
            }
        });

        dialogView.findViewById(R.id.recordView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openViewIntent(medical);
                ad.dismiss();
            }
        });


        dialogView.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion waits for a yes/no confirmation; "no" does nothing.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is re-queried only when deleteData reports success; a
                                // failed delete leaves it unchanged.
                                if (OnClickPressUpdateDelete.deleteData(dataSource,medical)) {
                                    retrieveData();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

                // Button colours are set after show because the dialog's buttons are only
                // available once it is shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                // The options menu closes as soon as the confirmation appears; the confirmation
                // stays open on its own.
                ad.dismiss();

            }
        });
    }


    /**
     * Instance method returning a new fragment that carries the notification flag in its
     * arguments, which the framework keeps when it recreates the fragment.
     */
    public MedicalFragment newInstance(boolean isFromNotification) {
        MedicalFragment profileFragment = new MedicalFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ITEM,isFromNotification);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    /**
     * Nothing to do at the start of a transaction; only a commit changes what the list should
     * show.
     */
    @Override
    public void onBegin() {

    }

    @Override
    public void onCommit() {
        // Re-queries whenever the data source reports a committed transaction.
        retrieveData();
    }

    /**
     * A rolled-back transaction leaves stored data as it was, so there is nothing to refresh.
     */
    @Override
    public void onRollback() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so that later commits no longer reach this fragment once its view is gone.
        dataSource.removeListener(this);
    }


}
