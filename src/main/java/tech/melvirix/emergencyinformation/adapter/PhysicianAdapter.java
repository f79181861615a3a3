/*
 * Binds Generic records into item_physician_list rows, copying five insurance getters into the
 * physician views, with "N/A" when a value is null or empty. The member-ID and insurance-phone
 * values are styled as blue, underlined links with a call icon. Taps on them report the bound
 * position and record through ItemClickCallBack. The isFromNotification flag, chosen at
 * construction, hides the more icon, and setData rewrites the constructor's list in place.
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

public class PhysicianAdapter extends RecyclerView.Adapter<PhysicianAdapter.ViewHolder> {

    /**
     * Held by reference, so setData changes the caller's list as well.
     */
    private List<Generic> physicianList;
    private Context context;
    private boolean isFromNotification;
    private ItemClickCallBack itemClickCallBack;

    public PhysicianAdapter(Context context, List<Generic> physicianList, boolean isFromNotification) {
        this.context = context;
        this.isFromNotification = isFromNotification;
        this.physicianList = physicianList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context; RecyclerView attaches the row later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_physician_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Each field below writes its view in both branches, value or "N/A", so a recycled holder
        // never keeps the previous row's text.
        final Generic phisician = physicianList.get(position);

        if (phisician.getInsuranceType() != null && !phisician.getInsuranceType().isEmpty()) {
            holder.physicianName.setText(phisician.getInsuranceType());
        } else {
            holder.physicianName.setText("N/A");
        }

        if (phisician.getInsuranceCarrier() != null && !phisician.getInsuranceCarrier().isEmpty()) {
            holder.physicianDesignation.setText(phisician.getInsuranceCarrier());
        } else {
            holder.physicianDesignation.setText("N/A");
        }

        if (phisician.getInsuranceMemberName() != null && !phisician.getInsuranceMemberName().isEmpty()) {
            holder.physicianSpecialty.setText(phisician.getInsuranceMemberName());
        } else {
            holder.physicianSpecialty.setText("N/A");
        }

        // setPaintFlags ORs in the underline bit so other paint flags survive. The drawable ids
        // put the call icon in the end slot, where 0 means no drawable.
        if (phisician.getInsuranceMemberID() != null && !phisician.getInsuranceMemberID().isEmpty()) {
            holder.telephoneLayout.setEnabled(true);
            holder.physicianPhone.setText(phisician.getInsuranceMemberID());
            holder.physicianPhone.setTextColor(Color.BLUE);
            holder.physicianPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_phone_call, 0);
            holder.physicianPhone.setPaintFlags(holder.physicianPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Captures this bind's position and record; setItemClickCallback must have run before
            // a tap.
            holder.telephoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickCallBack.onTelephoneCLick(position, phisician);
                }
            });
        } else {
            // Undoes every link style from the branch above, since the holder may last have shown
            // a row with a number. A listener from that earlier bind stays attached, but the
            // disabled layout does not perform clicks.
            holder.physicianPhone.setText("N/A");
            holder.physicianPhone.setTextColor(Color.BLACK);
            // ANDing with the inverted flag clears only the underline bit.
            holder.physicianPhone.setPaintFlags(holder.physicianPhone.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.physicianPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.telephoneLayout.setEnabled(false);
        }

        // Same link treatment for the second number, reported through onAlternateTelephoneCLick.
        if (phisician.getInsurancePhone() != null && !phisician.getInsurancePhone().isEmpty()) {
            holder.alternativeTelephoneLayout.setEnabled(true);
            holder.physicianAlternatePhone.setText(phisician.getInsurancePhone());
            holder.physicianAlternatePhone.setTextColor(Color.BLUE);
            holder.physicianAlternatePhone.setPaintFlags(holder.physicianAlternatePhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.alternativeTelephoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickCallBack.onAlternateTelephoneCLick(position, phisician);
                }
            });
            holder.physicianAlternatePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_phone_call, 0);
        } else {
            holder.physicianAlternatePhone.setText("N/A");
            holder.physicianAlternatePhone.setTextColor(Color.BLACK);
            holder.physicianAlternatePhone.setPaintFlags(holder.physicianAlternatePhone.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.physicianAlternatePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.alternativeTelephoneLayout.setEnabled(false);
        }

        if (phisician.getInsuranceNote() != null && !phisician.getInsuranceNote().isEmpty()) {
            holder.physicianExtra.setText(phisician.getInsuranceNote());
        } else {
            holder.physicianExtra.setText("N/A");
        }
        // Hiding the icon in notification rows leaves its listener below unreachable there.
        if (isFromNotification) {
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.viewMore.setVisibility(View.VISIBLE);
        }

        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickCallBack.onDotCLick(position, phisician);
            }
        });
    }

    @Override
    public int getItemCount() {
        return physicianList.size();
    }

    /**
     * Finds the row's views once per inflation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView physicianName;
        private TextView physicianDesignation;
        private TextView physicianSpecialty;
        private TextView physicianPhone;
        private TextView physicianAlternatePhone;
        private TextView physicianExtra;
        private ImageView viewMore;
        private LinearLayout alternativeTelephoneLayout;
        private LinearLayout telephoneLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            physicianName = itemView.findViewById(R.id.physician_name);
            physicianDesignation = itemView.findViewById(R.id.physician_designation);
            physicianSpecialty = itemView.findViewById(R.id.physician_specialty);
            physicianPhone = itemView.findViewById(R.id.physician_phone);
            physicianAlternatePhone = itemView.findViewById(R.id.physician_alternate_phone);
            physicianExtra = itemView.findViewById(R.id.physician_extra);
            viewMore = itemView.findViewById(R.id.viewMore);
            alternativeTelephoneLayout = itemView.findViewById(R.id.alternative_telephone_layout);
            telephoneLayout = itemView.findViewById(R.id.telephone_layout);
        }
    }

    /**
     * Clears, then refills the same list object. Passing the adapter's own list empties it and
     * adds nothing back.
     */
    public void setData(List<Generic> physicianList) {
        this.physicianList.clear();
        this.physicianList.addAll(physicianList);
        notifyDataSetChanged();
    }

    public void setItemClickCallback(final ItemClickCallBack itemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack;
    }

    /**
     * onDotCLick comes from the more icon and the other two from the two phone rows. Each receives
     * the position and record captured at bind time.
     */
    public interface ItemClickCallBack {
        void onDotCLick(int p, Generic physicianList);

        void onTelephoneCLick(int p, Generic physicianList);

        void onAlternateTelephoneCLick(int p, Generic physicianList);
    }
}
