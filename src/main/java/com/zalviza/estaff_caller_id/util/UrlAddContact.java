/*
 * Builds the add-contact page URL for a caller. It carries the name, call start time, this phone's
 * own number, the login, a freshly encoded password token, the language and a random UUID.
 */
package com.zalviza.estaff_caller_id.util;

import android.net.Uri;

import com.zalviza.estaff_caller_id.R;

import java.util.UUID;

public class UrlAddContact {
    public static String get(String fullName, String phoneNumber, long startTime){
        String httpsStatus = "";
        if(Shared.getBoolean(Shared.HTTPS_CHECK_BOX)){
            httpsStatus = "s";
        }
        //Получение специального пароля для возможности просмотра контакта
        String password = Shared.getString(Shared.PASSWORD);
        String hashkey = Shared.getString(Shared.HASHKEY);
        // Must parse as an int, otherwise NumberFormatException is thrown. Only the low 8 bits
        // survive the byte cast.
        int hashkeyId = Integer.parseInt(Shared.getString(Shared.HASHKEY_ID));
        StringXOR stringXOR = new StringXOR();
        String passwordEnc = stringXOR.Encode(password, hashkey, (byte) hashkeyId);

        // startTime and the language go in unencoded, and the rnd UUID makes each generated URL
        // differ even for the same call.
        return "http" + httpsStatus + "://" + Shared.getString(Shared.SERVER_ADDRESS) + ":"
                + Shared.getString(Shared.PORT) + "/api/mobile_ui/"
                + "add_contact?phone=" + Uri.encode(phoneNumber) + "&fullname=" + Uri.encode(fullName)
                + "&last_call_time=" + startTime + "&my_phone=" + Uri.encode(Shared.myPhone())
                + "&login=" + Uri.encode(Shared.getString(Shared.LOGIN))
                + "&password_hash=" + Uri.encode(passwordEnc)
                + "&lang=" + BaseContext.baseContext.getResources().getString(R.string.language)
                + "&rnd=" + UUID.randomUUID().toString();
    }
}
