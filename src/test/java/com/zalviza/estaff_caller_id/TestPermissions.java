/*
 * Feeds a permission answer back to an activity that asked for one, by granting the permission in
 * the app's shadow when needed and returning the dialog's result to the pending request.
 */
package com.zalviza.estaff_caller_id;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

final class TestPermissions {

    // Answers the pending permission request the way Android's dialog does, granting it or not.
    static void answer(Activity activity, String permission, int grant) {
        // The grant is recorded first, so the app's permission checks agree with the answer when
        // the result arrives.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        ShadowActivity.IntentForResult request;
        // Pops activities started for a result until it finds the permission request; if there is
        // none, this throws a NullPointerException.
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
        // The names and grant codes are packed as the request-permissions activity returns them,
        // and Activity passes them on to onRequestPermissionsResult.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }
}
