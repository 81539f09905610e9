/*
 * Gson reads the login check response into this class. Only its "message" key is mapped, and
 * getMessage returns null when that key is absent.
 */
package com.zalviza.estaff_caller_id.retrofit.modelCheckLogin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelCheckLogin {
    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
