package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import tech.melvirix.emergencyinformation.adapter.EmergencyAdapter;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.model.Generic;
import tech.melvirix.emergencyinformation.utils.PermissionsManager;

/**
 * Lists the emergency numbers (records tagged "Emergency": the title in the insurance type, the
 * number in the insurance phone), adds, edits and deletes them, and calls one. When opened with
 * isFromNotification, there is no add button.
 */
@SuppressLint("RestrictedApi")
public class EmergencyFragment extends Fragment implements EmergencyAdapter.ItemClickCallBack {
    public static final String TAG = "Emergency";
    private RecyclerView emergencyRecyclerView;
    private TextView noData;
    private EditText emergencyTitle, emergencyPhone;
    private FloatingActionButton fab;
    private GenericDataSource datasource;
    private EmergencyAdapter emergencyAdapter;
    private AlertDialog ad;
    private boolean isDialogOpen, isFromNotification;
    /**
     * Keeps the number between the permission request and its result.
     */
    private String phoneNumber;
    private PermissionsManager phonePermissionsManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);
        datasource = GenericDataSource.getInstance(getContext());
        emergencyRecyclerView = view.findViewById(R.id.emergency_recycler_view);
        noData = view.findViewById(R.id.noData);
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddEditDialogBox(false, null);
            }
        });
        if (getArguments() != null) {
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }
        initRecyclerAndAdapter();
        refreshDataList();
        if (isFromNotification) {
            fab.setVisibility(View.GONE);
        }

        phonePermissionsManager = new PermissionsManager(Manifest.permission.CALL_PHONE);
        phonePermissionsManager.setRationaleListener(new PermissionsManager.OnPermissionRationaleListener() {
            @Override
            public void onShowRationale() {
                phonePermissionsManager.requestPermissionThenInvoke(getActivity());
            }
        });
        phonePermissionsManager.setStatusListener(new PermissionsManager.OnPermissionStatusListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }

            @Override
            public void onDenied() {
            }
        });
        return view;
    }

    private void initRecyclerAndAdapter() {
        emergencyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emergencyAdapter = new EmergencyAdapter(getContext(), new ArrayList<Generic>(), isFromNotification);
        emergencyRecyclerView.setAdapter(emergencyAdapter);
        emergencyAdapter.setItemClickCallback(this);
    }

    /**
     * Add dialog (generic null) or edit dialog prefilled from generic. A number is required.
     */
    private void openAddEditDialogBox(final boolean isEdit, final Generic generic) {
        if (isDialogOpen) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_emergency, null, false);
        ad = new AlertDialog.Builder(getContext()).setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                }).show();
        isDialogOpen = true;
        TextView addEditTitle = view.findViewById(R.id.addEditTitle);
        emergencyTitle = view.findViewById(R.id.emergency_title);
        emergencyPhone = view.findViewById(R.id.emergency_phone);
        if (isEdit) {
            addEditTitle.setText(getString(R.string.emergency_edit));
            emergencyTitle.setText(generic.getInsuranceType());
            emergencyPhone.setText(generic.getInsurancePhone());
        } else {
            addEditTitle.setText(getString(R.string.emergency_add));
        }
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emergencyPhone.getText().toString().trim().isEmpty()) {
                    emergencyPhone.setError(getString(R.string.enter_phone_number));
                } else {
                    saveOrUpdateData(isEdit, generic);
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    private void saveOrUpdateData(boolean isEdit, Generic generic) {
        Generic generic1 = new Generic();
        generic1.setInsuranceType(emergencyTitle.getText().toString().trim());
        generic1.setInsurancePhone(emergencyPhone.getText().toString().trim());
        generic1.setType(TAG);
        try {
            boolean saved;
            if (isEdit) {
                generic1.setId(generic.getId());
                saved = datasource.updateRecord(generic1);
            } else {
                saved = datasource.insertData(generic1) > 0;
            }
            if (saved) {
                refreshDataList();
                ad.dismiss();
            } else {
                Toast.makeText(getContext(), "Error saving record to database.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshDataList() {
        try {
            List<Generic> generics = datasource.getDataWithTag(TAG, "");
            noData.setVisibility(generics.isEmpty() ? View.VISIBLE : View.GONE);
            emergencyAdapter.setData(generics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row menu offering edit and delete; the view option is hidden.
     */
    private void openDialog(final Generic generic) {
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
                }).show();
        isDialogOpen = true;
        view.findViewById(R.id.recordEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the dismiss listener runs, so the edit dialog is not refused.
                isDialogOpen = false;
                ad.dismiss();
                openAddEditDialogBox(true, generic);
            }
        });
        view.findViewById(R.id.recordView).setVisibility(View.GONE);
        view.findViewById(R.id.recordDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_contact_title)
                        .setMessage(R.string.delete_contact_message)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (datasource.deleteRecord(generic)) {
                                        refreshDataList();
                                    }
                                } catch (SQLException ignored) {
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .show();
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.active_tab_color));
                ad.dismiss();
            }
        });
    }

    @Override
    public void onDotCLick(int position, Generic generic) {
        openDialog(generic);
    }

    @Override
    public void onPhoneCall(String phone) {
        phoneNumber = phone;
        phonePermissionsManager.invokeWithOrRequestPermissionThenInvoke(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reached through the tab pager, which forwards every permission result.
        phonePermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
