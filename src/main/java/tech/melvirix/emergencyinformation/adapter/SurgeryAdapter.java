/*
 * Binds Generic records into item_surgery_list rows, copying six getters, getInsuranceType through
 * getInsuranceNote, into the surgery views with "N/A" for any null or empty value. Notification
 * mode, fixed at construction, makes the card unclickable and hides the more icon. Otherwise
 * tapping the icon passes the position and record to the ItemClickCallBack set through
 * setItemClickCallback. setData rewrites the constructor's list in place.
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

public class SurgeryAdapter extends RecyclerView.Adapter<SurgeryAdapter.ViewHolder> {

    /**
     * The same object the caller passed in, so setData changes it for the caller too.
     */
    private List<Generic> vaccineList;
    private Context context;
    private boolean isFromNotification;
    private ItemClickCallBack itemClickCallBack;

    public SurgeryAdapter(Context context, List<Generic> vaccineList, boolean isFromNotification) {
        this.context = context;
        this.isFromNotification = isFromNotification;
        this.vaccineList = vaccineList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_surgery_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Each field is written on every bind, value or "N/A", so a recycled holder never shows
        // text from its previous row.
        final Generic surgery = vaccineList.get(position);

        if (surgery.getInsuranceType() != null && !surgery.getInsuranceType().isEmpty()) {
            holder.surgeryType.setText(surgery.getInsuranceType());
        } else {
            holder.surgeryType.setText("N/A");
        }

        if (surgery.getInsuranceCarrier() != null && !surgery.getInsuranceCarrier().isEmpty()) {
            holder.surgeryDate.setText(surgery.getInsuranceCarrier());
        } else {
            holder.surgeryDate.setText("N/A");
        }

        if (surgery.getInsuranceMemberName() != null && !surgery.getInsuranceMemberName().isEmpty()) {
            holder.surgeryTakenAt.setText(surgery.getInsuranceMemberName());
        } else {
            holder.surgeryTakenAt.setText("N/A");
        }

        if (surgery.getInsuranceMemberID() != null && !surgery.getInsuranceMemberID().isEmpty())
            holder.surgeryBodyPart.setText(surgery.getInsuranceMemberID());
        else
            holder.surgeryBodyPart.setText("N/A");

        // The sixth field, from getInsuranceGroupId, goes to the surgeon view.
        if (surgery.getInsuranceGroupId() != null && !surgery.getInsuranceGroupId().isEmpty())
            holder.surgeon.setText(surgery.getInsuranceGroupId());
        else
            holder.surgeon.setText("N/A");

        if (surgery.getInsuranceNote() != null && !surgery.getInsuranceNote().isEmpty()) {
            holder.surgeryExtra.setText(surgery.getInsuranceNote());
        } else {
            holder.surgeryExtra.setText("N/A");
        }

        // Set both ways on every bind, since a recycled holder keeps the previous row's clickable
        // and visibility state.
        if (isFromNotification) {
            holder.linearView.setClickable(false);
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.linearView.setClickable(true);
            holder.viewMore.setVisibility(View.VISIBLE);
        }
        // Captures this bind's position and record; setItemClickCallback must have run before a
        // tap.
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickCallBack.onDotCLick(position, surgery);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vaccineList.size();
    }

    /**
     * Finds each row view once per inflation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView surgeryDate;
        private TextView surgeryType;
        private TextView surgeryTakenAt;
        private TextView surgeryBodyPart;
        private TextView surgeryExtra;
        private TextView surgeon;
        private ImageView viewMore;
        private LinearLayout linearView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            surgeryDate = itemView.findViewById(R.id.surgery_date);
            surgeryType = itemView.findViewById(R.id.surgery_type);
            surgeryTakenAt = itemView.findViewById(R.id.surgery_taken_at);
            surgeryBodyPart = itemView.findViewById(R.id.surgery_body_part);
            surgeryExtra = itemView.findViewById(R.id.surgery_extra);
            surgeon = itemView.findViewById(R.id.surgeon);
            viewMore = itemView.findViewById(R.id.viewMore);
            linearView = itemView.findViewById(R.id.linearView);
        }
    }

    /**
     * Empties, then refills the same list. Passing the adapter's own list leaves it empty.
     */
    public void setData(List<Generic> vaccineList) {
        this.vaccineList.clear();
        this.vaccineList.addAll(vaccineList);
        notifyDataSetChanged();
    }

    public void setItemClickCallback(final ItemClickCallBack itemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack;
    }

    /**
     * Fired only from the more icon.
     */
    public interface ItemClickCallBack {
        void onDotCLick(int p, Generic vaccineList);
    }
}
