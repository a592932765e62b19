/*
 * Describes one payment option: a name, an int logo value, extra text, and whether it is currently
 * selected.
 */
package com.elnetro.osmitalia.models;

public class PaymentMethodModel {

    private String payment_name;
    private String extra_info;
    private boolean selected;
    private int logo;

    /**
     * Argument order is name, logo, then extra info. selected is not a parameter and starts false.
     */
    public PaymentMethodModel(String payment_name, int logo, String extra_info) {
        this.payment_name = payment_name;
        this.logo = logo;
        this.extra_info = extra_info;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }
}
