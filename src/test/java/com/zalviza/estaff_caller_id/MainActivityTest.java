/*
 * Robolectric tests of app start-up and MainActivity. They cover when the application starts
 * PhoneCallService, when the first-run hint hides, the order in which the activity requests
 * permissions, and when destroying the activity stops the service. Permission answers go through
 * TestPermissions.answer, which feeds the result back as Android's dialog would; assertRequested
 * then reads the request that followed.
 */
package com.zalviza.estaff_caller_id;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.zalviza.estaff_caller_id.util.BaseContext;
import com.zalviza.estaff_caller_id.util.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartStartsTheCallerServiceOncePhoneStateIsGranted() {
        // The test application is BaseContext, whose onCreate sets the static baseContext; without
        // READ_PHONE_STATE that first start starts no service.
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        assertSame(app, BaseContext.baseContext);
        assertNull(shadowOf(app).getNextStartedService());

        // The next start of the app's process, with the permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Running onCreate again repeats the start-up check, which now finds the permission and
        // must start PhoneCallService.
        app.onCreate();
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hintShowsUntilSettingsIsOpenedOnce() {
        // On a first launch the hint text and its line are visible, and the activity opens the
        // system screen for the overlay permission.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_text_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_view).getVisibility());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // The settings button must start SettingsActivity, and building that activity from the
        // intent counts as opening it once.
        activity.findViewById(R.id.button_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();

        // A new MainActivity must then hide both the hint and the line.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.start_text_view).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.line_view).getVisibility());
    }

    @Test
    public void asksPhoneStateThenCallLogThenContacts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // The request codes 1001, 1102 and 1004 are checked as they stand; each grant must trigger
        // the next request in the chain.
        assertRequested(shadow, Manifest.permission.READ_PHONE_STATE, 1001);

        TestPermissions.answer(activity, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        assertRequested(shadow, Manifest.permission.READ_CALL_LOG, 1102);

        TestPermissions.answer(activity, Manifest.permission.READ_CALL_LOG, PackageManager.PERMISSION_GRANTED);
        assertRequested(shadow, Manifest.permission.WRITE_CONTACTS, 1004);

        // With the phone state already granted, the chain goes on at once.
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertRequested(shadowOf(next), Manifest.permission.WRITE_CONTACTS, 1004);
    }

    @Test
    public void closingStopsTheServiceUnlessBackgroundIsChecked() {
        // READ_PHONE_STATE is granted so that the service is running when the activity closes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shared.setBoolean(Shared.BACKGROUND_CHECK_BOX, true);
        // With background checked, destroying the activity must leave the service running, so no
        // stopped service is recorded.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

        Shared.setBoolean(Shared.BACKGROUND_CHECK_BOX, false);
        // With the box cleared, the same destroy must stop PhoneCallService.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(PhoneCallService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Passes only if the last request asked for exactly this one permission, with this request
     * code.
     */
    private static void assertRequested(ShadowActivity shadow, String permission, int requestCode) {
        assertArrayEquals(new String[]{permission}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(requestCode, shadow.getLastRequestedPermission().requestCode);
    }
}
