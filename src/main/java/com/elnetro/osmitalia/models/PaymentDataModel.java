/*
 * Carries one checkout's customer and order details between screens as plain get/set pairs.
 * Nothing here validates, formats or derives a value, so every rule about which fields must be
 * filled lives in the code that reads them.
 */
package com.elnetro.osmitalia.models;

/**
 * Billing data and chosen pass of one checkout. subscription_type and payment_name stay null until
 * the user picks them.
 */
public class PaymentDataModel {
    /**
     * Each String field that starts as "" lets callers concatenate a getter's result or call
     * isEmpty on it without a null check, as long as no setter has been given null.
     */
    private String user_type = "";
    private String name = "";
    private String surname = "";
    private String CF = "";
    private String bussiness_name = "";
    private String piva = "";
    private String phone = "";
    private String address = "";
    private String num = "";
    private String city = "";
    private String cap = "";
    private String province = "";
    /**
     * nation_id, sub_id and payment_method are ints that default to 0 until set, so 0 cannot be
     * told apart from a value never chosen.
     */
    private int nation_id;
    private String receiver_code = "";
    private String pec = "";
    private String email = "";
    private String subscription_type;
    private String subscription_name = "";
    /**
     * price holds whatever the setter was given, with no rounding to cents here, so a sum such as
     * 0.1 + 0.2 is kept as 0.30000000000000004.
     */
    private double price;
    private int sub_id;
    private String payment_name;
    private int payment_method;
    /**
     * paymentNonce starts as "" like the billing fields, unlike payment_name, which starts null.
     */
    private String paymentNonce = "";

    public String getUser_type() {
        return user_type;
    }

    /**
     * Setters store the argument as given, so passing null replaces the "" default and the
     * matching getter then returns null.
     */
    public void setUser_type(String user_type) {
        this.user_type = user_type;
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

    public String getCF() {
        return CF;
    }

    public void setCF(String CF) {
        this.CF = CF;
    }

    public String getBussiness_name() {
        return bussiness_name;
    }

    public void setBussiness_name(String bussiness_name) {
        this.bussiness_name = bussiness_name;
    }

    public String getPiva() {
        return piva;
    }

    public void setPiva(String piva) {
        this.piva = piva;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getNation_id() {
        return nation_id;
    }

    public void setNation_id(int nation_id) {
        this.nation_id = nation_id;
    }

    public String getReceiver_code() {
        return receiver_code;
    }

    public void setReceiver_code(String receiver_code) {
        this.receiver_code = receiver_code;
    }

    public String getPec() {
        return pec;
    }

    public void setPec(String pec) {
        this.pec = pec;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubscription_type() {
        return subscription_type;
    }

    /**
     * Setting subscription_type leaves subscription_name, price and sub_id untouched, so each must
     * be set on its own to describe the chosen pass.
     */
    public void setSubscription_type(String subscription_type) {
        this.subscription_type = subscription_type;
    }

    public String getSubscription_name() {
        return subscription_name;
    }

    public void setSubscription_name(String subscription_name) {
        this.subscription_name = subscription_name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public String getPayment_name() {
        return payment_name;
    }

    /**
     * payment_name and payment_method are set separately, so nothing keeps the name and the
     * numeric method consistent with each other.
     */
    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public void setPayment_method(int payment_method) {
        this.payment_method = payment_method;
    }

    public String getPaymentNonce() {
        return paymentNonce;
    }

    public void setPaymentNonce(String paymentNonce) {
        this.paymentNonce = paymentNonce;
    }
}
