/*
 * Lists emergency contacts, held as Generic records, in a RecyclerView. Each row has a title built
 * from the type and phone, the phone itself, a details icon and a call button. setData replaces
 * the held list's content and redraws all rows. Taps go to the ItemClickCallBack from
 * setItemClickCallback: the details icon reports position and record, and the call button reports
 * only the phone text. With isFromNotification the row container is not clickable and the details
 * icon is hidden.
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

public class EmergencyAdapter extends RecyclerView.Adapter<EmergencyAdapter.ViewHolder> {

    /**
     * This is the list passed to the constructor; setData clears and refills this same list.
     */
    private List<Generic> vaccineList;
    private ItemClickCallBack itemClickCallBack;
    private Context context;
    private boolean isFromNotification;

    public EmergencyAdapter(Context context, List<Generic> vaccines, boolean isFromNotification) {
        this.context = context;
        this.isFromNotification = isFromNotification;
        this.vaccineList = vaccines;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_emergency_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final Generic generic = vaccineList.get(position);

        // The title joins type and phone, so type "Fire" with phone "123" reads "Fire (123)". Only
        // the type is checked before joining.
        if (generic.getInsuranceType() != null && !generic.getInsuranceType().isEmpty()) {
            String insuranceType = generic.getInsuranceType();
            holder.emergencyTitle.setText(insuranceType + " (" + generic.getInsurancePhone() +")");
        } else {
            holder.emergencyTitle.setText("N/A");
        }

        if (generic.getInsurancePhone() != null && !generic.getInsurancePhone().isEmpty()) {
            String phone = generic.getInsurancePhone();
            holder.emergencyPhone.setText(phone);
        } else {
            holder.emergencyPhone.setText("N/A");
        }

        // Both branches are set because holders are recycled; the flag stays fixed for the
        // adapter's life.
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

        // The phone is read from the bound record at tap time, so the callback gets the stored
        // value, not the "N/A" shown for an empty phone.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.onPhoneCall(generic.getInsurancePhone());
            }
        });

    }

    @Override
    public int getItemCount() {
        return vaccineList.size();
    }

    /**
     * Copies the entries of newVaccine into the held list; the given list object itself is not
     * kept.
     */
    public void setData(List<Generic> newVaccine) {
        vaccineList.clear();
        vaccineList.addAll(newVaccine);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView emergencyTitle, emergencyPhone, emergencyAddress;
        private ImageView viewMore;
        private LinearLayout linearView, callButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            emergencyTitle = (TextView) itemView.findViewById(R.id.emergency_title);
            emergencyPhone = (TextView) itemView.findViewById(R.id.emergency_phone);
            emergencyAddress = (TextView) itemView.findViewById(R.id.emergency_address);
            viewMore = (ImageView) itemView.findViewById(R.id.viewMore);
            linearView = (LinearLayout) itemView.findViewById(R.id.linearView);
            callButton = (LinearLayout) itemView.findViewById(R.id.callButton);

        }
    }

    public interface ItemClickCallBack {
        void onDotCLick(int position, Generic generic);
        void onPhoneCall(String phone);
    }

    public void setItemClickCallback(final ItemClickCallBack itemClickCallback) {
        this.itemClickCallBack = itemClickCallback;
    }
}
