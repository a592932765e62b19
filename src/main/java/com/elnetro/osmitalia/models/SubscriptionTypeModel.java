/*
 * Describes one subscription option: a numeric id, a name, a price as a double, rate and period as
 * Strings, and whether the option is selected.
 */
package com.elnetro.osmitalia.models;

public class SubscriptionTypeModel {

    private int id;
    private String sub_name;
    private String sub_rate;
    private double sub_price;
    private boolean selected;

    private String sub_period;

    /**
     * Price, a double, comes before rate, a String, although the fields are declared the other way
     * round. selected is not a parameter and starts false.
     */
    public SubscriptionTypeModel(int id, String sub_name, double sub_price, String sub_rate, String sub_period) {
        this.id = id;
        this.sub_name = sub_name;
        this.sub_price = sub_price;
        this.sub_rate = sub_rate;
        this.sub_period = sub_period;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSub_period() {
        return sub_period;
    }

    public void setSub_period(String sub_period) {
        this.sub_period = sub_period;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    /**
     * The price is a double, so display or comparison must allow for binary rounding; for example,
     * 0.1 + 0.2 is not exactly 0.3.
     */
    public double getSub_price() {
        return sub_price;
    }

    public void setSub_price(double sub_price) {
        this.sub_price = sub_price;
    }

    public String getSub_rate() {
        return sub_rate;
    }

    public void setSub_rate(String sub_rate) {
        this.sub_rate = sub_rate;
    }

}
