package com.elnetro.osmitalia.models;

/**
 * A nation of the billing form. toString() is the name the spinner shows.
 */
public class CountryModel {
    private String nicename;
    private int phonecode;
    private int vat;
    private int id;
    private int isEurope;

    public CountryModel(String nicename, int phonecode, int vat, int id, int isEurope) {
        this.nicename = nicename;
        this.phonecode = phonecode;
        this.vat = vat;
        this.id = id;
        this.isEurope = isEurope;
    }

    @Override
    public String toString() {
        return nicename;
    }
}
