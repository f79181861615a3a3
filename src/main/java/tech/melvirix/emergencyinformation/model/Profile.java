/*
 * Parcelable value object for one person record, used to hand a profile to an editing screen
 * through Intent extras. Besides the empty constructor and the setters, CREATOR rebuilds an
 * instance from a Parcel, and the constructor reads the nineteen fields in exactly the order
 * writeToParcel writes them. Every field except id, the byte array and donor is kept as text, so
 * dates, heights, weights and pressure are parsed by whoever reads them.
 */
package tech.melvirix.emergencyinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of PROFILE: the user (tag "self") or an emergency contact (tag "relation").
 */
public class Profile implements Parcelable {
    private Long id;
    /**
     * Raw bytes of any length. The getter and setter pass this same array in and out, so a
     * caller's changes to it show up in the profile.
     */
    private byte[] blob;
    private String name;
    private String address;
    private String phone;
    private String gender;
    private String dateOfBirth;
    private String bloodGroup;
    private String height;
    private String weight;
    /**
     * An int rather than a boolean, and nothing here limits it to 0 and 1.
     */
    private int donor;
    private String pressure;
    /**
     * A free-form slot, where AddCircleContact keeps the contact's relation.
     */
    private String extra;
    /**
     * A file path as text; nothing here checks that the file exists.
     */
    private String audioPath;
    private String gpName;
    private String gpPhone;
    private String gpExtra;
    private String tag;
    /**
     * Text, unlike the Long timestamp of Medical. AddCircleContact writes milliseconds since the
     * epoch here as a decimal string.
     */
    private String timeStamp;

    public Profile() {
    }

    protected Profile(Parcel in) {
        // The boxed id goes through readValue so that null survives, matching writeValue in
        // writeToParcel.
        id = (Long) in.readValue(Long.class.getClassLoader());
        // createByteArray reads the length-prefixed array that writeByteArray writes.
        blob = in.createByteArray();
        name = in.readString();
        address = in.readString();
        phone = in.readString();
        gender = in.readString();
        dateOfBirth = in.readString();
        bloodGroup = in.readString();
        height = in.readString();
        weight = in.readString();
        // Read at the same position it was written, between weight and pressure; moving it shifts
        // every later string.
        donor = in.readInt();
        pressure = in.readString();
        extra = in.readString();
        audioPath = in.readString();
        gpName = in.readString();
        gpPhone = in.readString();
        gpExtra = in.readString();
        tag = in.readString();
        timeStamp = in.readString();
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read in the constructor at the same position, or
        // the two sides fall out of step.
        dest.writeValue(id);
        dest.writeByteArray(blob);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(dateOfBirth);
        dest.writeString(bloodGroup);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeInt(donor);
        dest.writeString(pressure);
        dest.writeString(extra);
        dest.writeString(audioPath);
        dest.writeString(gpName);
        dest.writeString(gpPhone);
        dest.writeString(gpExtra);
        dest.writeString(tag);
        dest.writeString(timeStamp);
    }

    @Override
    public int describeContents() {
        // No file descriptors are included.
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getDonor() {
        return donor;
    }

    public void setDonor(int donor) {
        this.donor = donor;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getGpName() {
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getGpPhone() {
        return gpPhone;
    }

    public void setGpPhone(String gpPhone) {
        this.gpPhone = gpPhone;
    }

    public String getGpExtra() {
        return gpExtra;
    }

    public void setGpExtra(String gpExtra) {
        this.gpExtra = gpExtra;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
