/*
 * Binds Profile records to contact cards in a RecyclerView: name, address, blood group, phone, an
 * age worked out from the stored date of birth, relation, a pressure label, and a photo decoded
 * from stored bytes or a default drawable. Missing text values show "N/A" or placeholder text.
 * Taps on the details icon and the call button go to the ItemClickCallBack from
 * setItemClickCallback. On every bind, flags read from SessionManager show or hide the age, blood
 * group and pressure sections, and isFromNotification hides the details icon.
 */
package tech.melvirix.emergencyinformation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.utils.Utility;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * This is the list passed to the constructor; add and clear change it in place.
     */
    private List<Profile> profiles;
    private ItemClickCallBack itemClickCallBack;
    boolean isFromNotification;
    private Context context;

    public ContactAdapter(ArrayList<Profile> profiles, Context context, boolean isFromNotification) {
        this.profiles = profiles;
        this.context = context;
        this.isFromNotification = isFromNotification;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Profile profile = profiles.get(position);

        // An empty name shows fixed placeholder text instead of "N/A".
        if (profile.getName().isEmpty()) {
            holder.name.setText("Lorem Ipsum");
        } else {
            holder.name.setText(profile.getName());
        }

        if (profile.getAddress().isEmpty()) {
            holder.address.setText("N/A");
        } else {
            holder.address.setText(profile.getAddress());
        }

        if (profile.getBloodGroup().isEmpty()) {
            holder.blood.setText("N/A");
        } else {
            holder.blood.setText(profile.getBloodGroup());
        }

        holder.number.setText(profile.getPhone());

        // Locale.US keeps day and month names in English whatever the device language is. A stored
        // date of birth must match "EEE, MMM d, yyyy": a short day name, a short month name, the
        // day and a four-digit year. Any other text shows "N/A".
        SimpleDateFormat curFormater = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);

        String dateOfBirth = profile.getDateOfBirth();

        Date dateBirth = null;

        // Age shows "N/A" only when Utility.getDate returns null; otherwise the text is parsed
        // again here with curFormater.
        if (Utility.getDate(dateOfBirth) == null) {
            holder.age.setText("N/A");
        } else {
            try {
                dateBirth = curFormater.parse(profile.getDateOfBirth());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long timeInMilliseconds = dateBirth.getTime();

            // The date is formatted as "dd,MM,yyyy" and split on commas to get day, month and year
            // as numbers. For "Tue, Mar 5, 1985" the text is "05,03,1985", temp is
            // ["05","03","1985"], and getAge gets 1985, 3, 5.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd,MM,yyyy", Locale.US);

            String arrDate = simpleDateFormat.format(timeInMilliseconds);

            String[] temp;

            String delimiter = ",";

            temp = arrDate.split(delimiter);

            String age = getAge(Integer.parseInt(temp[2]),
                    Integer.parseInt(temp[1]),
                    Integer.parseInt(temp[0]));

            holder.age.setText(age + " " + context.getString(R.string.years));
        }

        if (profile.getExtra().isEmpty()) {
            holder.relation.setText("N/A");
        } else {
            holder.relation.setText(profile.getExtra());
        }

        // Pressure is stored as a code: "0" is high, "1" is normal and "2" is low. Any other value
        // shows "N/A".
        if (profile.getPressure().equals("0")) {
            holder.pressure.setText(context.getText(R.string.high_pressure));
        } else if (profile.getPressure().equals("1")) {
            holder.pressure.setText(context.getText(R.string.normal_pressure));
        } else if (profile.getPressure().equals("2")) {
            holder.pressure.setText(context.getText(R.string.low_pressure));
        } else {
            holder.pressure.setText("N/A");
        }

        // Without a blob the default drawable is set, so a recycled holder does not keep an
        // earlier contact's photo.
        if (profile.getBlob() != null) {
            holder.image.setImageBitmap(convertToBitmap(profile.getBlob()));
        } else {
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.man));
        }

        // The handlers capture this bind's position and profile; position is the value at bind
        // time and is not read again when the view is tapped.
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.onItemCLick(position, profile);
            }
        });

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.onCallButtonCLick(position, profile);
            }
        });


        // Both branches set visibility because holders are reused between contacts.
        if (isFromNotification) {
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.viewMore.setVisibility(View.VISIBLE);
        }

        // The three customize flags are read on each bind, so a settings change shows on rows once
        // they are bound again, for example after add redraws the list.
        SessionManager sessionManager = SessionManager.getInstance(context);

        if (sessionManager.getCustomizeBoolean("CUSTOMIZE_CONTACT_AGE")) {
            holder.ageLayout.setVisibility(View.VISIBLE);
        } else {
            holder.ageLayout.setVisibility(View.GONE);
        }

        if (sessionManager.getCustomizeBoolean("CUSTOMIZE_CONTACT_BLOOD_GROUP")) {
            holder.bloodLayout.setVisibility(View.VISIBLE);
        } else {
            holder.bloodLayout.setVisibility(View.GONE);
        }

        if (sessionManager.getCustomizeBoolean("CUSTOMIZE_CONTACT_PRESSURE")) {
            holder.pressureLayout.setVisibility(View.VISIBLE);
        } else {
            holder.pressureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    private Bitmap convertToBitmap(byte[] b){
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }


    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Replaces every row: clear empties the list and notifies, then the new profiles are appended
     * and the list is redrawn again.
     */
    public void add(List<Profile> newProfiles) {
        clear();
        profiles.addAll(newProfiles);
        notifyDataSetChanged();
    }

    public void clear() {
        profiles.clear();
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, address, age, pressure, number, relation, blood;
        private ImageView image, viewMore;
        private LinearLayout callButton, smsButton;
        private LinearLayout bloodLayout, pressureLayout, ageLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            age = (TextView) itemView.findViewById(R.id.age);
            pressure = (TextView) itemView.findViewById(R.id.pressure);
            number = (TextView) itemView.findViewById(R.id.number);
            relation = (TextView) itemView.findViewById(R.id.relation);
            blood = (TextView) itemView.findViewById(R.id.blood);
            viewMore = (ImageView) itemView.findViewById(R.id.viewMore);
            image = (ImageView) itemView.findViewById(R.id.image);
            callButton = (LinearLayout) itemView.findViewById(R.id.callButton);
            smsButton = (LinearLayout) itemView.findViewById(R.id.smsButton);
            bloodLayout = (LinearLayout) itemView.findViewById(R.id.blood_layout);
            pressureLayout = (LinearLayout) itemView.findViewById(R.id.pressure_layout);
            ageLayout = (LinearLayout) itemView.findViewById(R.id.age_layout);

        }
    }



    public interface ItemClickCallBack {
        void onItemCLick(int position, Profile profile);
        void onCallButtonCLick(int position, Profile profile);
        void onSMSButtonCLick(int position, Profile profile);
    }

    public void setItemClickCallback(final ItemClickCallBack itemClickCallback) {
        this.itemClickCallBack = itemClickCallback;
    }

    /**
     * Counts whole years from the date of birth to today. month is 1-based and is turned into
     * Calendar's 0-based month. The year difference drops by one while this year's birthday is
     * still to come: with today 4 March 2024 and birth 5 March 1985, 2024 − 1985 = 39, the month
     * is the same and 4 < 5, so the result is 38.
     */
    private String getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
            age--;
        } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                &&
                today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        return String.valueOf(age);
    }


}
