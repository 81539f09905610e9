/*
 * Gson maps the contact query response here. Its "results" array becomes a list of Result, each
 * with a person and an org, and the list is null when the key is missing.
 */
package com.zalviza.estaff_caller_id.retrofit.modelQueryContact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelQueryContact {
    @SerializedName("results")
    @Expose
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
