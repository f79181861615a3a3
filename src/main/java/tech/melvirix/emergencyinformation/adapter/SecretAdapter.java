/*
 * Binds Generic records into item_secret_list rows, copying five insurance getters into the secret
 * views and showing "N/A" for any null or empty value. The isFromNotification flag, set at
 * construction, makes the card unclickable and hides the more icon. Otherwise a tap on that icon
 * reports the position and record through the ItemClickCallBack registered with
 * setItemClickCallback. setData replaces the contents of the list passed to the constructor.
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

public class SecretAdapter extends RecyclerView.Adapter<SecretAdapter.ViewHolder> {

    /**
     * Same object as the constructor argument, so setData changes it for the caller too.
     */
    private List<Generic> secretList;
    private Context context;
    private boolean isFromNotification;
    private ItemClickCallBack itemClickCallBack;


    public SecretAdapter(Context context, List<Generic> secretList, boolean isFromNotification) {
        this.context = context;
        this.isFromNotification = isFromNotification;
        this.secretList = secretList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_secret_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Every field is written on each bind, with "N/A" as fallback, so a recycled holder shows
        // nothing from its previous row.
        final Generic secret = secretList.get(position);

        if (secret.getInsuranceType() != null && !secret.getInsuranceType().isEmpty()) {
            holder.secretTitle.setText(secret.getInsuranceType());
        } else {
            holder.secretTitle.setText("N/A");
        }

        if (secret.getInsuranceCarrier() != null && !secret.getInsuranceCarrier().isEmpty()) {
            holder.secretNominee.setText(secret.getInsuranceCarrier());
        } else {
            holder.secretNominee.setText("N/A");
        }

        if (secret.getInsuranceMemberName() != null && !secret.getInsuranceMemberName().isEmpty()) {
            holder.secretRelation.setText(secret.getInsuranceMemberName());
        } else {
            holder.secretRelation.setText("N/A");
        }

        if (secret.getInsuranceMemberID() != null && !secret.getInsuranceMemberID().isEmpty()) {
            holder.secretDetails.setText(secret.getInsuranceMemberID());
        } else {
            holder.secretDetails.setText("N/A");
        }

        if (secret.getInsuranceNote() != null && !secret.getInsuranceNote().isEmpty()) {
            holder.secretExtra.setText(secret.getInsuranceNote());
        } else {
            holder.secretExtra.setText("N/A");
        }

        // Both branches run on every bind because a recycled holder keeps the clickable and
        // visibility state of the row it showed before.
        if (isFromNotification) {
            holder.linearView.setClickable(false);
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.linearView.setClickable(true);
            holder.viewMore.setVisibility(View.VISIBLE);
        }

        // Captures this bind's position and record; the callback must be registered before the
        // icon is tapped.
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickCallBack.onDotCLick(position, secret);
            }
        });
    }

    @Override
    public int getItemCount() {
        return secretList.size();
    }

    /**
     * Finds the row's views once when it is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView secretTitle;
        private TextView secretNominee;
        private TextView secretRelation;
        private TextView secretDetails;
        private TextView secretExtra;
        private ImageView viewMore;
        private LinearLayout linearView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            secretTitle = itemView.findViewById(R.id.secret_title);
            secretNominee = itemView.findViewById(R.id.secret_nominee);
            secretRelation = itemView.findViewById(R.id.secret_relation);
            secretDetails = itemView.findViewById(R.id.secret_details);
            secretExtra = itemView.findViewById(R.id.secret_extra);
            viewMore = itemView.findViewById(R.id.viewMore);
            linearView = itemView.findViewById(R.id.linearView);
        }
    }

    /**
     * Clears before adding, so this replaces rather than appends. Passing the adapter's own list
     * leaves it empty.
     */
    public void setData(List<Generic> secretList) {
        this.secretList.clear();
        this.secretList.addAll(secretList);
        notifyDataSetChanged();
    }
    public void setItemClickCallback(final ItemClickCallBack itemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack;
    }
    /**
     * Single callback, fired by the more icon.
     */
    public interface ItemClickCallBack {
        void onDotCLick(int p, Generic secret);
    }
}
