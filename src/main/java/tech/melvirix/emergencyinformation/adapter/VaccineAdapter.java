/*
 * Binds a list of Generic records to rows of a RecyclerView, each row showing five text fields and
 * a button that reports its row to a callback. Rows take their text from getters named for
 * insurance data, and a null or empty value is shown as N/A. When the adapter is built for a
 * notification, rows are made non-clickable and the button is hidden; the list given to the
 * constructor is the one setData later clears and refills.
 */
package tech.melvirix.emergencyinformation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.model.Generic;

public class VaccineAdapter extends RecyclerView.Adapter<VaccineAdapter.ViewHolder>{
    private Context context;
    private List<Generic> vaccineList;
    /**
     * Null until setItemClickCallback is called; a button tap before that fails, since onDotCLick
     * is called without a null check.
     */
    private ItemClickCallBack itemClickCallBack;
    private boolean isFromNotification;

    public VaccineAdapter(Context context, List<Generic> vaccineList, boolean isFromNotification){
        this.context = context;
        this.isFromNotification = isFromNotification;
        this.vaccineList = vaccineList;

    }

    @NonNull
    @Override
    public VaccineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself; the
        // parent is still passed so the layout's own parameters apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_vaccine_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VaccineAdapter.ViewHolder holder, final int position) {

        final Generic generic = vaccineList.get(position);

        // All five fields follow the same rule: a null or empty string is replaced by N/A, so no
        // field is left blank.
        if (generic.getInsuranceType() != null && !generic.getInsuranceType().isEmpty()){
            holder.vaccinationType.setText(generic.getInsuranceType());
        } else {
            holder.vaccinationType.setText("N/A");
        }

        if (generic.getInsuranceCarrier() != null && !generic.getInsuranceCarrier().isEmpty()){
            holder.vaccinationDate.setText(generic.getInsuranceCarrier());
        } else {
            holder.vaccinationDate.setText("N/A");
        }

        if (generic.getInsuranceMemberName() != null && !generic.getInsuranceMemberName().isEmpty()){
            holder.vaccinationTakenAt.setText(generic.getInsuranceMemberName());
        } else {
            holder.vaccinationTakenAt.setText("N/A");
        }

        if (generic.getInsuranceMemberID() != null && !generic.getInsuranceMemberID().isEmpty()){
            holder.vaccinationBodyPart.setText(generic.getInsuranceMemberID());
        } else {
            holder.vaccinationBodyPart.setText("N/A");
        }

        if (generic.getInsuranceNote() != null && !generic.getInsuranceNote().isEmpty()){
            holder.vaccinationExtra.setText(generic.getInsuranceNote());
        } else {
            holder.vaccinationExtra.setText("N/A");
        }

        // The flag is fixed per adapter, so every row gets the same mode; hiding the button is
        // what blocks the callback, since its listener is still attached below.
        if(isFromNotification){
            holder.linearView.setClickable(false);
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.linearView.setClickable(true);
            holder.viewMore.setVisibility(View.VISIBLE);
        }

        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the one captured at bind time; setData's notifyDataSetChanged
                // rebinds every row, so it stays current after a full refresh.
                itemClickCallBack.onDotCLick(position, generic);

            }
        });

    }

    @Override
    public int getItemCount() {
        return vaccineList.size();
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too.
     * Passing that same list object leaves it empty: clear runs first, and addAll then copies
     * nothing.
     */
    public void setData(List<Generic> list) {
        vaccineList.clear();
        vaccineList.addAll(list);
        notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView vaccinationType;
        private TextView vaccinationDate;
        private TextView vaccinationTakenAt;
        private TextView vaccinationBodyPart;
        private TextView vaccinationExtra;
        private ImageView viewMore;
        private LinearLayout linearView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            vaccinationType = itemView.findViewById(R.id.vaccination_type);
            vaccinationDate = itemView.findViewById(R.id.vaccination_date);
            vaccinationTakenAt = itemView.findViewById(R.id.vaccination_taken_at);
            vaccinationBodyPart = itemView.findViewById(R.id.vaccination_body_part);
            vaccinationExtra = itemView.findViewById(R.id.vaccination_extra);
            viewMore = itemView.findViewById(R.id.viewMore);
            linearView = itemView.findViewById(R.id.linearView);

        }
    }
    public interface ItemClickCallBack {
        void onDotCLick(int position, Generic generic);

    }

    public void setItemClickCallback(final ItemClickCallBack itemClickCallback) {
        this.itemClickCallBack = itemClickCallback;
    }
}
