/*
 * Builds GET URLs for the server's mobile UI contact pages from the stored settings. Each URL
 * carries the login, a freshly encoded password token and the app language as query parameters.
 */
package com.zalviza.estaff_caller_id.util;

import android.net.Uri;

import com.zalviza.estaff_caller_id.R;

public class MobileApi {

    /**
     * Builds the same prefix as getBaseUrl, written inline. Phone, login and token are
     * URL-encoded, the language is appended unencoded, and last_call_time is sent empty.
     */
    public static String FindContact(String phoneNumber){
        String httpsStatus = "";
        if(Shared.getBoolean(Shared.HTTPS_CHECK_BOX)){
            httpsStatus = "s";
        }
        return "http" + httpsStatus + "://" + Shared.getString(Shared.SERVER_ADDRESS)
                + ":" + Shared.getString(Shared.PORT) + "/api/mobile_ui/query_contact?phone=" + Uri.encode(phoneNumber)
                + "&login=" + Uri.encode(Shared.getString(Shared.LOGIN))
                + "&password_hash=" + Uri.encode(getPasswordHash())
                + "&last_call_time=&lang="
                + BaseContext.baseContext.getResources().getString(R.string.language);
    }

    public static String AddContact (String phoneNumber){
        return getBaseUrl()+ "/api/mobile_ui/add_contact?phone=" + Uri.encode(phoneNumber)
                + "&login=" + Uri.encode(Shared.getString(Shared.LOGIN))
                + "&password_hash=" + Uri.encode(getPasswordHash())
                + "&last_call_time=&lang="
                + BaseContext.baseContext.getResources().getString(R.string.language);
    }

//  Получаем пароль на просмотр контекта
    private static String getPasswordHash(){
        // HASHKEY_ID must parse as an int; the default "1" does, and a non-numeric value throws
        // NumberFormatException. The byte cast keeps the low 8 bits, so 257 becomes 1.
        String password = Shared.getString(Shared.PASSWORD);
        String hashkey = Shared.getString(Shared.HASHKEY);
        int hashkeyId = Integer.parseInt(Shared.getString(Shared.HASHKEY_ID));
        StringXOR encodeFunctions = new StringXOR();
        // Encode draws a random salt, so the token differs on every call even when the settings
        // are the same.
        return encodeFunctions.Encode(password, hashkey, (byte) hashkeyId);
    }

    private static String getBaseUrl() {
        String httpsStatus = "";
        if(Shared.getBoolean(Shared.HTTPS_CHECK_BOX)){
            httpsStatus = "s";
        }
        return "http" + httpsStatus + "://" + Shared.getString(Shared.SERVER_ADDRESS)
                + ":" + Shared.getString(Shared.PORT);
    }
}
