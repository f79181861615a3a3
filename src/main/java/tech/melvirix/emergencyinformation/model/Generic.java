/*
 * Mutable bean for one stored record of any kind, built empty and then filled through setters.
 * Every record kind reuses the insurance-named fields as general slots, so what a field means
 * depends on the type value, not on its name.
 */
package tech.melvirix.emergencyinformation.model;

/**
 * One row of the INSURANCE table, shared by insurance, surgery, vaccine, physician, secret and
 * emergency records; getType() tells them apart.
 */
public class Generic {
    /**
     * This is a boxed Long, so it stays null until setId is called, and callers that compare ids
     * must handle null.
     */
    private Long id;
    private String insuranceType;
    private String insuranceCarrier;
    private String insuranceMemberName;
    private String insuranceMemberID;
    private String insuranceGroupId;
    /**
     * Free text, with no format or length enforced here.
     */
    private String insurancePhone;
    private String insuranceNote;
    /**
     * Plain text with no fixed set of values here, so a misspelt type is stored as given and
     * matches no kind.
     */
    private String type;

    public Generic() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getInsuranceCarrier() {
        return insuranceCarrier;
    }

    public void setInsuranceCarrier(String insuranceCarrier) {
        this.insuranceCarrier = insuranceCarrier;
    }

    public String getInsuranceMemberName() {
        return insuranceMemberName;
    }

    public void setInsuranceMemberName(String insuranceMemberName) {
        this.insuranceMemberName = insuranceMemberName;
    }

    public String getInsuranceMemberID() {
        return insuranceMemberID;
    }

    public void setInsuranceMemberID(String insuranceMemberID) {
        this.insuranceMemberID = insuranceMemberID;
    }

    public String getInsuranceGroupId() {
        return insuranceGroupId;
    }

    public void setInsuranceGroupId(String insuranceGroupId) {
        this.insuranceGroupId = insuranceGroupId;
    }

    public String getInsurancePhone() {
        return insurancePhone;
    }

    public void setInsurancePhone(String insurancePhone) {
        this.insurancePhone = insurancePhone;
    }

    public String getInsuranceNote() {
        return insuranceNote;
    }

    public void setInsuranceNote(String insuranceNote) {
        this.insuranceNote = insuranceNote;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
