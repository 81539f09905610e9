/*
 * A phone number and language pair that Gson maps under the "phone" and "lang" keys. The class has
 * setters only, so nothing shown here reads the values back after they are set.
 */
package com.zalviza.estaff_caller_id.retrofit.modelQueryContact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Phone {
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("lang")
    @Expose
    private String lang;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
