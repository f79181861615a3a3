/*
 * Shows insurance records, held as Generic objects, as cards in a RecyclerView with type, carrier,
 * member name, member ID, group ID, phone and notes. Each null or empty text shows "N/A". A
 * present phone is styled as a link: blue, underlined and with a call icon, and tapping its row
 * reports the record through ItemClickCallBack. The details icon also reports position and record.
 * setData swaps in new records and redraws; isFromNotification turns off the row container's
 * clicks and hides the details icon.
 */
package tech.melvirix.emergencyinformation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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

public class InsuranceAdapter extends RecyclerView.Adapter<InsuranceAdapter.ViewHolder> {

    /**
     * This is the list passed to the constructor; setData clears and refills this same list.
     */
    private List<Generic> insuranceList;
    private ItemClickCallBack itemClickCallBack;
    private Context context;
    private boolean isFromNotification;

    public InsuranceAdapter(Context context, List<Generic> insurances, boolean isFromNotification) {
        this.context = context;
        this.isFromNotification = isFromNotification;
        this.insuranceList = insurances;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_insurance_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final Generic generic = insuranceList.get(position);

        if (generic.getInsuranceType() != null && !generic.getInsuranceType().isEmpty()) {
            String insuranceType = generic.getInsuranceType();
            holder.type.setText(insuranceType);
        } else {
            holder.type.setText("N/A");
        }

        if (generic.getInsuranceCarrier() != null && !generic.getInsuranceCarrier().isEmpty()) {
            holder.carrier.setText(generic.getInsuranceCarrier());
        } else {
            holder.carrier.setText("N/A");
        }

        if (generic.getInsuranceMemberName() != null && !generic.getInsuranceMemberName().isEmpty()) {
            holder.memberName.setText(generic.getInsuranceMemberName());
        } else {
            holder.memberName.setText("N/A");
        }

        if (generic.getInsuranceMemberID() != null && !generic.getInsuranceMemberID().isEmpty()) {
            holder.memberId.setText(generic.getInsuranceMemberID());
        } else {
            holder.memberId.setText("N/A");
        }

        if (generic.getInsuranceGroupId() != null && !generic.getInsuranceGroupId().isEmpty()) {
            holder.groupId.setText(generic.getInsuranceGroupId());
        } else {
            holder.groupId.setText("N/A");
        }

        // Every style set in this branch is undone in the other, because a recycled holder may
        // still carry the link look of an earlier record.
        if (generic.getInsurancePhone() != null && !generic.getInsurancePhone().isEmpty()) {

            holder.phone.setText(generic.getInsurancePhone());
            holder.phoneLayout.setEnabled(true);

            holder.phone.setTextColor(Color.BLUE);
            // Zeros leave the other sides without a drawable, so the call icon sits only at the
            // right end.
            holder.phone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_phone_call, 0);
            // OR adds the underline flag and keeps the other paint flags.
            holder.phone.setPaintFlags(holder.phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The handler captures this bind's position and record.
            holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickCallBack.onCallButtonCLick(position, generic);
                }
            });

        } else {
            holder.phone.setText("N/A");

            holder.phone.setTextColor(Color.BLACK);
            // AND with the inverted flag clears only the underline.
            holder.phone.setPaintFlags(holder.phone.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.phone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // A listener from an earlier bind may still be attached, but a disabled view does not
            // deliver clicks, so an empty phone cannot be tapped.
            holder.phoneLayout.setEnabled(false);
        }

        if (generic.getInsuranceNote() != null && !generic.getInsuranceNote().isEmpty()) {
            holder.notes.setText(generic.getInsuranceNote());
        } else {
            holder.notes.setText("N/A");
        }

        // Clickability and visibility are set in both branches because holders are reused.
        if (isFromNotification) {
            holder.linearView.setClickable(false);
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.linearView.setClickable(true);
            holder.viewMore.setVisibility(View.VISIBLE);
        }

        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.onDotCLick(position, generic);
            }
        });
    }

    @Override
    public int getItemCount() {
        return insuranceList.size();
    }

    /**
     * Copies the entries of newInsurances into the held list; notifyDataSetChanged redraws every
     * row.
     */
    public void setData(List<Generic> newInsurances) {
        insuranceList.clear();
        insuranceList.addAll(newInsurances);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView type, carrier, memberName, memberId, groupId, phone, notes;
        private ImageView viewMore;
        private LinearLayout linearView, phoneLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            type = (TextView) itemView.findViewById(R.id.type);
            carrier = (TextView) itemView.findViewById(R.id.carrier);
            memberName = (TextView) itemView.findViewById(R.id.memberName);
            memberId = (TextView) itemView.findViewById(R.id.memberId);
            groupId = (TextView) itemView.findViewById(R.id.groupId);
            phone = (TextView) itemView.findViewById(R.id.phone);
            notes = (TextView) itemView.findViewById(R.id.notes);

            viewMore = (ImageView) itemView.findViewById(R.id.viewMore);
            linearView = (LinearLayout) itemView.findViewById(R.id.linearView);
            phoneLayout = (LinearLayout) itemView.findViewById(R.id.phone_layout);

        }
    }

    /**
     * onDotCLick comes from the details icon; onCallButtonCLick comes from the phone row, and only
     * when a phone is present.
     */
    public interface ItemClickCallBack {
        void onDotCLick(int position, Generic generic);
        void onCallButtonCLick(int position, Generic generic);
    }

    public void setItemClickCallback(final ItemClickCallBack itemClickCallback) {
        this.itemClickCallBack = itemClickCallback;
    }
}
