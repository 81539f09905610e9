/*
 * Entry screen that walks the user through the permissions the caller-ID feature needs and links
 * to settings. onCreate starts a chain of runtime requests, READ_PHONE_STATE then READ_CALL_LOG
 * then WRITE_CONTACTS, where each step asks only once the previous check passed or its dialog
 * returned. onRequestPermissionsResult advances the chain by request code. On Android 7.0 and
 * later it also opens the system screen for drawing over other apps. onResume starts the caller
 * service, and onDestroy stops PhoneCallService unless the "checkBoxBackground" setting keeps it
 * running.
 */
package com.zalviza.estaff_caller_id;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zalviza.estaff_caller_id.util.Shared;
import com.zalviza.estaff_caller_id.util.Utils;

public class MainActivity extends AppCompatActivity {

    /**
     * Distinct request codes let onRequestPermissionsResult tell which step of the chain answered.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1001;
    private final int MY_PERMISSIONS_REQUEST_READ_CALL_LOG = 1102;
    private final int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 1004;
    private final int MY_PERMISSIONS_REQUEST_DRAW_OVERLAY  = 1005;
    private final String FIRST_START_APP = "firstStartApp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkPermissionsPhoneState();
        checkDrawOverlayPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.StartCallerService(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background option decides whether the service outlives this screen.
        if(!Shared.getBoolean("checkBoxBackground")) {
            stopService(new Intent(this, PhoneCallService.class));
        }
    }

    private void init() {
        Button buttonSettings = findViewById(R.id.button_settings);

        SharedPreferences preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Defaults to true when the key was never written, so the intro text and its divider show
        // on a fresh install.
        boolean firstStartApp = preferences.getBoolean(FIRST_START_APP, true);
        if(firstStartApp) {
            findViewById(R.id.start_text_view).setVisibility(View.VISIBLE);
            findViewById(R.id.line_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.start_text_view).setVisibility(View.GONE);
            findViewById(R.id.line_view).setVisibility(View.GONE);
        }
        buttonSettings.setOnClickListener((v) -> {
            startActivity(new Intent(this, SettingsActivity.class));
        });
    }

    private void checkPermissionsPhoneState() {
        // Below API 23 permissions come with the install and none of the chain runs.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                // Already granted: move straight on to the next step.
                checkPermissionsCallLog();
            }
        }
    }

    private void checkPermissionsCallLog() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_CALL_LOG);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, MY_PERMISSIONS_REQUEST_READ_CALL_LOG);
            } else {
                checkPermissionsWriteContacts();
            }
        }
    }

    private void checkPermissionsWriteContacts() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = this.checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);
            }
        }
    }

    private void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Its result arrives in onActivityResult, which does nothing with it.
                startActivityForResult(intent, MY_PERMISSIONS_REQUEST_DRAW_OVERLAY);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // The chain moves on whether phone-state access was granted or not.
            checkPermissionsCallLog();
        }
        if(requestCode == MY_PERMISSIONS_REQUEST_READ_CALL_LOG) {
            // Each request asks for one permission, so grantResults[0] is its answer; a denial
            // asks again through checkPermissionsCallLog, and a grant moves on to contacts.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                checkPermissionsCallLog();
            } else {
                checkPermissionsWriteContacts();
            }
        }
        if(requestCode == MY_PERMISSIONS_REQUEST_WRITE_CONTACTS) {
            // A denied contacts permission is requested again; a grant ends the chain.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                checkPermissionsWriteContacts();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
