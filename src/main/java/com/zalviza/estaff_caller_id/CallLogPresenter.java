/*
 * Mediates between CallLogActivity and ModelContact: it loads call-log entries into the attached
 * view and places calls, asking for CALL_PHONE first on Android 6.0 and later. The view must be
 * attached before any call; detachView only guards the load callback.
 */
package com.zalviza.estaff_caller_id;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class CallLogPresenter {

    private final int PERMISSION_CALL_REQUEST_CODE = 2001;
    private CallLogActivity view;
    private ModelContact model = new ModelContact();
    /**
     * Holds the number across the asynchronous permission request so the result handler can still
     * dial it.
     */
    private String phoneNumber;

    public void attachView(CallLogActivity view) {
        this.view = view;
    }

    public void viewIsReady() {
        loadContacts();
    }

    public void detachView() {
        this.view = null;
    }

    public void loadContacts() {
        view.showProgress();
        model.loadContacts((modelContacts) -> {
            if(view != null) {
                view.showContacts(modelContacts);
                view.hideProgress();
            }
        });
    }

    public void setDialClick(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        dialAfterCheckPermissions(true);
    }

    public void requestPermissionListener(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == PERMISSION_CALL_REQUEST_CODE) {
            // false stops a denied result from requesting again, so a refusal simply ends the
            // attempt.
            dialAfterCheckPermissions(false);
        }
    }

    private void dialAfterCheckPermissions(boolean firstPermissionCheck) {
        // Below API 23 the permission is granted at install, so dialling goes straight ahead.
        if (Build.VERSION.SDK_INT >= 23) {
            if (view.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                dial();
            } else if(firstPermissionCheck) {
                view.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL_REQUEST_CODE);
            }
        } else {
            dial();
        }
    }

    private void dial() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" +  phoneNumber));
        // Rechecked because ACTION_CALL needs CALL_PHONE; without it nothing is started.
        if (ActivityCompat.checkSelfPermission(view, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        view.startActivity(intent);
    }

}
