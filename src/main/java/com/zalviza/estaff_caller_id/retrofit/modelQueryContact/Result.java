/*
 * One entry of the contact query's results list, pairing the Person and Org that Gson reads from
 * the "person" and "org" keys. Either getter returns null when its key is absent from the entry.
 */
package com.zalviza.estaff_caller_id.retrofit.modelQueryContact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("person")
    @Expose
    private Person person;
    @SerializedName("org")
    @Expose
    private Org org;

    public Person getPerson() {
        return person;
    }

    public Org getOrg() {
        return org;
    }
}
