/*
 * Fills a caller-info toast layout with the phone number, optional name, type and organisation,
 * plus a footer with the SDK level and app version, then shows it.
 */
package com.zalviza.estaff_caller_id.util;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalviza.estaff_caller_id.R;

public class CustomToast {

    /**
     * Each optional text is hidden only when it equals ""; a null value leaves its view visible
     * with the text set to null. The caller supplies the Toast and the inflated view.
     */
    public void open(Toast customToast, View customView, String phoneNumber, String fullNameText, String typeName, String organisation, boolean repeat) {
        // тут устанавливаем нужные параметры
        ((TextView) customView.findViewById(R.id.phone_number)).setText(phoneNumber);
        TextView fullName = customView.findViewById(R.id.full_name);
        TextView name = customView.findViewById(R.id.name);
        TextView org = customView.findViewById(R.id.organisation);

        if ("".equals(fullNameText)) {
            fullName.setVisibility(View.GONE);
        }else {
            fullName.setVisibility(View.VISIBLE);
            fullName.setText(fullNameText);
        }
        if ("".equals(typeName)){
            name.setVisibility(View.GONE);
        } else {
            name.setVisibility(View.VISIBLE);
            name.setText(typeName);
        }
        if ("".equals(organisation)){
            org.setVisibility(View.GONE);
        } else {
            org.setVisibility(View.VISIBLE);
            org.setText(organisation);
        }

        // Used in the footer, e.g. on API 28 the footer reads "Sdk: 28, ver: 1.0.22".
        String ver = "1.0.22";
        // A repeated display stays up for LENGTH_LONG; otherwise it uses LENGTH_SHORT.
        if(repeat){
            customToast.setDuration(Toast.LENGTH_LONG);
        }else {
            customToast.setDuration(Toast.LENGTH_SHORT);
        }

        String androidSdk = Integer.toString(Build.VERSION.SDK_INT);
        String sdkVersion = "Sdk: " + androidSdk + ", ver: " + ver;
        ((TextView) customView.findViewById(R.id.comment)).setText(sdkVersion);

        // FILL_HORIZONTAL stretches the toast across the screen width. The view must be set before
        // show is called.
        customToast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
        customToast.setView(customView);
        customToast.show();
    }
}
