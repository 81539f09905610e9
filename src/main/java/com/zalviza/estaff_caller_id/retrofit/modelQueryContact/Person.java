/*
 * Gson model of the person block in a contact answer. @SerializedName maps fullname, type_name and
 * gender_id onto the fields. A field missing from the JSON stays null, and FindContactAtDatex
 * checks for that before using it.
 */
package com.zalviza.estaff_caller_id.retrofit.modelQueryContact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Person {
    @SerializedName("fullname")
    @Expose
    private String fullname;
    @SerializedName("type_name")
    @Expose
    private String typeName;
    /**
     * Kept as a string; when it is absent, FindContactAtDatex reports "0" instead.
     */
    @SerializedName("gender_id")
    @Expose
    private String genderId;

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getGenderId() {
        return genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }
}
