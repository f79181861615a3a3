/*
 * Binds Medical records into item_medical_list rows for a RecyclerView, each row showing a title
 * and up to three labeled value lines. onBindViewHolder first writes default labels chosen by the
 * record's tag. checkAndSetData then splits each stored description into value and label,
 * replacing the default label or hiding the line when there is no value. The isFromNotification
 * flag, fixed at construction, switches between a compact, tappable list and a read-only view with
 * full text. Taps go to the ItemClickCallBack registered through setItemClickCallback, and add and
 * clear rewrite the constructor's list in place.
 */
package tech.melvirix.emergencyinformation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.model.Medical;

public class MedicalAdapter extends RecyclerView.Adapter<MedicalAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor, so add and clear also change the caller's list.
     */
    private List<Medical> medicals;
    private Context context;
    /**
     * When true, rows show every line of each value and offer no tap targets.
     */
    private boolean isFromNotification;
    /**
     * Receives taps; stays null until setItemClickCallback is called.
     */
    private ItemClickCallBack itemClickCallBack;

    public MedicalAdapter(List<Medical> medicals, Context context, boolean isFromNotification) {
        this.medicals = medicals;
        this.context = context;
        this.isFromNotification = isFromNotification;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medical_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Medical medical = medicals.get(position);

        // These tag defaults are only a fallback, because checkAndSetData replaces each label with
        // the one stored in the description when present. A tag other than these three leaves the
        // label views as they were.
        if (medical.getTag().equals("medical")) {
            setTitleTextView(holder, context.getString(R.string.medical_desc1_item),
                    context.getString(R.string.medical_desc2_item),
                    context.getString(R.string.medical_desc3_item));
        } else if (medical.getTag().equals("medicine")) {
            setTitleTextView(holder, context.getString(R.string.medicine_desc1_item),
                    context.getString(R.string.medicine_desc2_item),
                    context.getString(R.string.medicine_desc3_item));
        } else if (medical.getTag().equals("allergy")) {
            setTitleTextView(holder, context.getString(R.string.allergy_desc1_item),
                    context.getString(R.string.allergy_desc2_item),
                    context.getString(R.string.allergy_desc3_item));
        }

        // Set before the check below, so a null or empty title ends up as "N/A" rather than blank.
        holder.title.setText(medical.getTitle());

        // Each call pairs one description with its value view, its label view, a number 1 to 3 for
        // picking the default label, and the layout hidden when there is no value.
        checkAndSetData(medical.getDesc1(), holder.desc1, holder.desc1TextView, medical.getTag(), 1, holder.descLayoutOne);
        checkAndSetData(medical.getDesc2(), holder.desc2, holder.desc2TextView, medical.getTag(), 2, holder.descLayoutTwo);
        checkAndSetData(medical.getDesc3(), holder.desc3, holder.desc3TextView, medical.getTag(), 3, holder.descLayoutThree);

        if (medical.getTitle() == null || medical.getTitle().isEmpty()) {
            holder.title.setText("N/A");
        }

        // Both branches run on every bind because a recycled holder would otherwise keep the
        // previous row's line limit.
        if (isFromNotification) {
            holder.desc1.setMaxLines(Integer.MAX_VALUE);
            holder.desc2.setMaxLines(Integer.MAX_VALUE);
            holder.desc3.setMaxLines(Integer.MAX_VALUE);
        } else {
            holder.desc1.setMaxLines(2);
            holder.desc2.setMaxLines(2);
            holder.desc3.setMaxLines(2);
        }

        // Each listener captures this bind's position and record and calls itemClickCallBack, so
        // setItemClickCallback must have run before the user taps.
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickCallBack.onItemCLick(position, medical);
            }
        });

        holder.linearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickCallBack.onCardViewClick(position, medical);
            }
        });

        // Must come after setOnClickListener, which makes the view clickable again; in the other
        // order, notification rows would stay tappable.
        if (isFromNotification) {
            holder.linearView.setClickable(false);
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.linearView.setClickable(true);
            holder.viewMore.setVisibility(View.VISIBLE);
        }
    }

    // desc holds "value|||label"; when the label is missing the default label for the tag is used
    private void checkAndSetData(String desc, TextView desc1, TextView desc2, String tag, int i, LinearLayout linearLayout) {
        // A null or empty description hides the whole line.
        if (desc != null && !desc.isEmpty()) {
            // split takes a regex, so each pipe is escaped to match the literal "|||". For
            // example, "Peanuts|||Reaction" gives value "Peanuts" and label "Reaction", and
            // "Peanuts" alone gives a one-element array.
            String[] texts = desc.split("\\|\\|\\|");
            String description1;
            String description2 = "";
            // The bare input "|||" splits into an empty array because trailing empty strings are
            // dropped. texts[0] then throws, and the empty value hides the line below.
            try {
                description1 = texts[0];
            } catch (Exception ex) {
                description1 = "";
            }

            // With no second part, as for "Peanuts", texts[1] throws and the label falls back to
            // this tag's default for position i. A tag not listed leaves the label empty.
            try {
                description2 = texts[1];
            } catch (Exception ex) {
                switch (tag) {
                    case "medical":
                        switch (i) {
                            case 1:
                                description2 = context.getString(R.string.medical_desc1_item);
                                break;
                            case 2:
                                description2 = context.getString(R.string.medical_desc2_item);
                                break;
                            case 3:
                                description2 = context.getString(R.string.medical_desc3_item);
                                break;
                        }
                        break;
                    case "medicine":
                        switch (i) {
                            case 1:
                                description2 = context.getString(R.string.medicine_desc1_item);
                                break;
                            case 2:
                                description2 = context.getString(R.string.medicine_desc2_item);
                                break;
                            case 3:
                                description2 = context.getString(R.string.medicine_desc3_item);
                                break;
                        }
                        break;
                    case "allergy":
                        switch (i) {
                            case 1:
                                description2 = context.getString(R.string.allergy_desc1_item);
                                break;
                            case 2:
                                description2 = context.getString(R.string.allergy_desc2_item);
                                break;
                            case 3:
                                description2 = context.getString(R.string.allergy_desc3_item);
                                break;
                        }
                        break;
                }
            }

            // Only the value decides visibility: "|||Reaction" yields an empty first part, so its
            // line is hidden.
            if (!description1.isEmpty()) {
                linearLayout.setVisibility(View.VISIBLE);
                desc1.setText(description1);
                desc2.setText(description2);
            } else {
                linearLayout.setVisibility(View.GONE);
            }

        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the three label views; checkAndSetData later overrides each visible one.
     */
    private void setTitleTextView(ViewHolder holder, String tittleDesc1, String titleDesc2, String titleDesc3) {
        holder.desc1TextView.setText(tittleDesc1);
        holder.desc2TextView.setText(titleDesc2);
        holder.desc3TextView.setText(titleDesc3);
    }

    @Override
    public int getItemCount() {
        return medicals.size();
    }

    /**
     * Replaces rather than appends, since the list is emptied first. If the argument is the
     * adapter's own list, clear empties it and nothing is added back.
     */
    public void add(List<Medical> medical) {
        clear();
        medicals.addAll(medical);
        notifyDataSetChanged();
    }

    public void clear() {
        medicals.clear();
        notifyDataSetChanged();
    }


    /**
     * Finds each view of a row once at inflation, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView desc1;
        private TextView desc2;
        private TextView desc3;
        private TextView desc1TextView;
        private TextView desc2TextView;
        private TextView desc3TextView;
        private ImageView viewMore;
        private LinearLayout linearView;
        private LinearLayout descLayoutOne;
        private LinearLayout descLayoutTwo;
        private LinearLayout descLayoutThree;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            desc1 = itemView.findViewById(R.id.desc1);
            desc2 = itemView.findViewById(R.id.desc2);
            desc3 = itemView.findViewById(R.id.desc3);
            desc1TextView = itemView.findViewById(R.id.desc1TextView);
            desc2TextView = itemView.findViewById(R.id.desc2TextView);
            desc3TextView = itemView.findViewById(R.id.desc3TextView);
            viewMore = itemView.findViewById(R.id.viewMore);
            linearView = itemView.findViewById(R.id.linearView);
            descLayoutOne = itemView.findViewById(R.id.desc_layout_one);
            descLayoutTwo = itemView.findViewById(R.id.desc_layout_two);
            descLayoutThree = itemView.findViewById(R.id.desc_layout_three);
        }
    }

    public void setItemClickCallback(final ItemClickCallBack itemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack;
    }

    /**
     * onItemCLick comes from the more icon and onCardViewClick from the whole card. Notification
     * mode blocks both by hiding the icon and making the card unclickable.
     */
    public interface ItemClickCallBack {
        void onItemCLick(int p, Medical medical);

        void onCardViewClick(int p, Medical medical);
    }
}
