/*
 * Starts PhoneCallService from a given Context when the READ_PHONE_STATE rule allows it, and
 * otherwise does nothing, with no error or callback.
 */
package com.zalviza.estaff_caller_id.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalviza.estaff_caller_id.PhoneCallService;

public final class Utils {

    // Вспомогательный класс
    private Utils() {
        // no instance
    }


    /**
     * Below API 23 the permission is granted at install, so the service starts directly.
     * checkSelfPermission exists only from API 23, which is why the version test must come first.
     */
    public static void StartCallerService(Context context){
        // Если версия операционной системы менее 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            context.startService(new Intent(context, PhoneCallService.class));
            // или если версия Android 6.0+ и пользователь дал разрешение
        else if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            context.startService(new Intent(context, PhoneCallService.class));

    }

}
