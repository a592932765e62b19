/*
 * Holds the signed-in user's profile and access state. The no-argument constructor and the ""
 * defaults let Gson rebuild a User from stored JSON, with missing keys left as empty strings. The
 * two long constructors build a User from server data, each taking its arguments in a different
 * order. The bitmap field is transient, so Gson skips it when writing and leaves it null when
 * reading.
 */
package com.elnetro.osmitalia.models;

import android.graphics.Bitmap;

/**
 * The user as stored in Preferences (Gson). allowUser, usingFreeTrial, freeTrialUsed and business
 * are worked out by LoginFragment and UserMyDataFragment from the server's remaining_days and
 * free_trial. The photo bitmap is only carried to the multipart upload, never stored.
 */
public class User {
    /**
     * The int fields such as business, status, privacy, adempimenti, log and comunicazioni default
     * to 0, so a User built without them reads 0 rather than an unknown value.
     */
    private int userID;
    private String photo = "";
    private int status;
    private int business;
    private String name = "";
    private String surname = "";
    private String email = "";
    private String password = "";
    private String company = "";
    private String phone = "";
    private String creationDate = "";
    private int prefix;
    private int realFreeTrial;
    private String company_role = "";
    private String expiredDate = "";
    private String enrollmentExpiredDate = "";
    private int showWebinar;
    private int privacy;
    private int adempimenti;
    private int log;
    private int comunicazioni;
    /**
     * The first constructor does not set subscriptionRemainingDaysMessage or remainingDays, so
     * they must be filled through their setters afterwards.
     */
    private String subscriptionRemainingDaysMessage = "";
    private int remainingDays;
    /**
     * The three booleans default to false. The first constructor leaves them so, and only the
     * second constructor or the setters change them.
     */
    private boolean allowUser;
    private boolean usingFreeTrial;
    private boolean freeTrialUsed;
    /**
     * transient keeps the Bitmap out of Gson's JSON in both directions, so a User read back
     * through Gson has null here.
     */
    private transient Bitmap userPhotoBitmap;

    /**
     * Gson creates the object through this constructor, which keeps field initialisers such as the
     * "" defaults in effect.
     */
    public User() {
    }

    /**
     * Takes the profile fields; remainingDays, the message, the three access flags and the bitmap
     * keep their defaults. A String passed as null is stored as null, overriding its "" default.
     */
    public User(int userID, String photo, int status, int business, String name, String surname, String email, String password, String company, String phone, String creationDate, int prefix, int realFreeTrial, String company_role, String expiredDate, String enrollmentExpiredDate, int showWebinar, int privacy, int adempimenti, int log, int comunicazioni) {
        this.userID = userID;
        this.photo = photo;
        this.status = status;
        this.business = business;
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.password = password;
        this.company = company;
        this.phone = phone;
        this.creationDate = creationDate;
        this.prefix = prefix;
        this.realFreeTrial = realFreeTrial;
        this.company_role = company_role;
        this.expiredDate = expiredDate;
        this.enrollmentExpiredDate = enrollmentExpiredDate;
        this.showWebinar = showWebinar;
        this.privacy = privacy;
        this.adempimenti = adempimenti;
        this.log = log;
        this.comunicazioni = comunicazioni;
    }

    /**
     * Takes the ints first, then the Strings, then the bitmap and flags. Both constructors have
     * long runs of String parameters, so swapping two arguments still compiles, and each call must
     * be checked against the order. realFreeTrial, privacy, adempimenti, log and comunicazioni
     * stay 0 here.
     */
    public User(int userID, int status, int business, int prefix, int showWebinar, String photo, String name, String surname, String email, String password, String company, String phone, String creationDate, String company_role, String subscriptionRemainingDaysMessage, String enrollmentDate, Bitmap userPhotoBitmap, boolean allowUser, boolean usingFreeTrial, boolean freeTrialUsed, String expiredDate, String enrollmentExpiredDate, int remainingDays) {
        this.userID = userID;
        this.status = status;
        this.business = business;
        this.prefix = prefix;
        this.showWebinar = showWebinar;
        this.photo = photo;
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.password = password;
        this.company = company;
        this.phone = phone;
        this.creationDate = creationDate;
        this.company_role = company_role;
        this.subscriptionRemainingDaysMessage = subscriptionRemainingDaysMessage;
        // The bitmap is held only in memory; setting it here does not put it in the Gson JSON.
        this.userPhotoBitmap = userPhotoBitmap;
        this.allowUser = allowUser;
        this.usingFreeTrial = usingFreeTrial;
        this.freeTrialUsed = freeTrialUsed;
        this.expiredDate = expiredDate;
        this.enrollmentExpiredDate = enrollmentExpiredDate;
        this.remainingDays = remainingDays;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getBusiness() {
        return business;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany_role() {
        return company_role;
    }

    public void setCompany_role(String company_role) {
        this.company_role = company_role;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public int getShowWebinar() {
        return showWebinar;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getAdempimenti() {
        return adempimenti;
    }

    public void setAdempimenti(int adempimenti) {
        this.adempimenti = adempimenti;
    }

    public int getLog() {
        return log;
    }

    public void setLog(int log) {
        this.log = log;
    }

    public int getComunicazioni() {
        return comunicazioni;
    }

    public void setComunicazioni(int comunicazioni) {
        this.comunicazioni = comunicazioni;
    }

    public String getSubscriptionRemainingDaysMessage() {
        return subscriptionRemainingDaysMessage;
    }

    public void setSubscriptionRemainingDaysMessage(String subscriptionRemainingDaysMessage) {
        this.subscriptionRemainingDaysMessage = subscriptionRemainingDaysMessage;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public void setRealFreeTrial(int realFreeTrial) {
        this.realFreeTrial = realFreeTrial;
    }

    /**
     * Returns the flag as last set; nothing in this class derives it from remainingDays or
     * expiredDate.
     */
    public boolean isAllowUser() {
        return allowUser;
    }

    public void setAllowUser(boolean allowUser) {
        this.allowUser = allowUser;
    }

    public boolean isUsingFreeTrial() {
        return usingFreeTrial;
    }

    public void setUsingFreeTrial(boolean usingFreeTrial) {
        this.usingFreeTrial = usingFreeTrial;
    }

    public void setFreeTrialUsed(boolean freeTrialUsed) {
        this.freeTrialUsed = freeTrialUsed;
    }

    public Bitmap getUserPhotoBitmap() {
        return userPhotoBitmap;
    }

    /**
     * A bitmap set here lasts only as long as this object; saving and reloading the User through
     * Gson drops it.
     */
    public void setUserPhotoBitmap(Bitmap userPhotoBitmap) {
        this.userPhotoBitmap = userPhotoBitmap;
    }
}
