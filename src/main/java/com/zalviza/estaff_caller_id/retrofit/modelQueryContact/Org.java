/*
 * Holds the name Gson reads from a contact result's "org" object; getName gives null when that key
 * is absent.
 */
package com.zalviza.estaff_caller_id.retrofit.modelQueryContact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Org {
    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
