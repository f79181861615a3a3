/*
 * Parcelable value object for one medical entry, so it can be passed between screens in Intent
 * extras. An instance is made empty, through create with all eight values, or rebuilt from a
 * Parcel by CREATOR. writeToParcel and the Parcel constructor must keep the same field order.
 */
package tech.melvirix.emergencyinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of EMERGENCY_MEDICAL: an allergy, medicine or medical record, told apart by its tag.
 */
public class Medical implements Parcelable {
    private Long id;
    private String title;
    private String desc1;
    private String desc2;
    private String desc3;
    /**
     * Boxed like id, so a missing time survives parcelling as null.
     */
    private Long timestamp;
    private String tag;
    /**
     * A primitive int, so it is 0 when an instance comes from the no-argument constructor.
     */
    private int edit;

    public Medical() {
    }

    /**
     * Sets every field directly without the setters, and takes its arguments in the same order as
     * the Parcel.
     */
    public static Medical create(Long id, String title, String desc1, String desc2, String desc3, Long timestamp, String tag, int edit) {
        Medical medical = new Medical();
        medical.id = id;
        medical.title = title;
        medical.desc1 = desc1;
        medical.desc2 = desc2;
        medical.desc3 = desc3;
        medical.timestamp = timestamp;
        medical.tag = tag;
        medical.edit = edit;
        return medical;
    }

    protected Medical(Parcel in) {
        // readValue pairs with writeValue below, which writes a type marker first and so carries a
        // null id through.
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        desc1 = in.readString();
        desc2 = in.readString();
        desc3 = in.readString();
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
        tag = in.readString();
        edit = in.readInt();
    }

    public static final Creator<Medical> CREATOR = new Creator<Medical>() {
        @Override
        public Medical createFromParcel(Parcel in) {
            return new Medical(in);
        }

        @Override
        public Medical[] newArray(int size) {
            return new Medical[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding, removing or reordering a write here needs the same change in the Parcel
        // constructor, or every later field is read from the wrong place.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(desc1);
        dest.writeString(desc2);
        dest.writeString(desc3);
        dest.writeValue(timestamp);
        dest.writeString(tag);
        dest.writeInt(edit);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getDesc3() {
        return desc3;
    }

    public void setDesc3(String desc3) {
        this.desc3 = desc3;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getEdit() {
        return edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }
}
