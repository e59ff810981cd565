/*
 * Plain bean. The app fills it with setters and JsonMapper turns it into the request body.
 * DeviceIDUpdateService reads it back from AppDatabase by IMEI, changes deviceId and sends it
 * again.
 */
package com.welnolio.easyconnect.database.pojo;

import java.sql.Timestamp;

/**
 * The subscriber sent to the backend's registerUserProfile request (JSON names = field names) and
 * kept in the local database once the backend accepts it.
 */
public class PojoSubscriberData {
    private String firstName;
    private String lastName;
    private String userName;
    private String email;
    private String gender;
    /**
     * java.sql.Timestamp holds a date together with a time of day. The field stays null when no
     * birth date is set.
     */
    private Timestamp birthDate;
    /**
     * DeviceIDUpdateService finds the stored subscriber by the imei preference, so this value must
     * match that preference.
     */
    private String imei;
    /**
     * imsi and msisdn have setters but no getters. They are written for the request and reach the
     * backend only through JSON mapping.
     */
    private String imsi;
    private String msisdn;
    /**
     * The push registration id. DeviceIDUpdateService replaces it with deviceId_updated before
     * sending the subscriber again.
     */
    private String deviceId;
    /**
     * Setter only, like imsi and msisdn. SyncDataService sends "ANDROID" under the same key in its
     * own request body.
     */
    private String operatingSystem;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Timestamp getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Timestamp birthDate) {
        this.birthDate = birthDate;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }
}
