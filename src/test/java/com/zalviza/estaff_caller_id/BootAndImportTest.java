/*
 * Robolectric tests of two entry points that have no screen of their own. One is the boot
 * broadcast, which must set a repeating alarm for PhoneCallService only when the background check
 * box is stored as true. The other is a JSON file opened from outside, which ExtensionActivity
 * must read into the settings before it hands over to SettingsActivity. open writes the file and
 * builds the VIEW intent, checking through the package manager that the manifest routes it to
 * ExtensionActivity. boot sends the broadcast and runs the main looper, so the receiver has acted
 * before alarms reads the shadow alarm manager.
 */
package com.zalviza.estaff_caller_id;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.CheckBox;

import com.zalviza.estaff_caller_id.util.Shared;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootAndImportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The application Robolectric builds for each test; it is used for broadcasts, package lookups
     * and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootSchedulesTheCallerServiceOnlyWhenBackgroundIsChecked() {
        // The box is cleared first: with it off the boot receiver must schedule nothing, so the
        // alarm queue stays empty.
        Shared.setBoolean(Shared.BACKGROUND_CHECK_BOX, false);
        boot();
        assertNull(alarms().getNextScheduledAlarm());

        // The same boot with the box set must now leave an alarm behind.
        Shared.setBoolean(Shared.BACKGROUND_CHECK_BOX, true);
        boot();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm must repeat every fifteen minutes and carry a PendingIntent that starts a
        // service, not an activity or a broadcast, naming PhoneCallService.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(PhoneCallService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void jsonFileIsStoredAndShownInSettings() throws IOException {
        // A complete settings file: server, port, login, password and an https flag; port is a
        // JSON string and https a boolean.
        Intent view = open("{\"server\":\"crm.example.test\",\"port\":\"9443\",\"login\":\"boss\",\"password\":\"pw\",\"https\":true}");
        // setup runs create, start and resume, and by then ExtensionActivity must have started
        // SettingsActivity and finished itself.
        ExtensionActivity activity = Robolectric.buildActivity(ExtensionActivity.class, view).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Starting SettingsActivity from that very intent shows whether each value from the file
        // reached its field.
        SettingsActivity shown = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals("crm.example.test", ((EditText) shown.findViewById(R.id.server_et)).getText().toString());
        assertEquals("9443", ((EditText) shown.findViewById(R.id.port_et)).getText().toString());
        assertEquals("boss", ((EditText) shown.findViewById(R.id.login_et)).getText().toString());
        assertEquals("pw", ((EditText) shown.findViewById(R.id.password_et)).getText().toString());
        assertTrue(((CheckBox) shown.findViewById(R.id.checkbox_https)).isChecked());
    }

    @Test
    public void fileThatIsNotSettingsJsonStoresNothing() throws IOException {
        // First a truncated file with no closing brace, then one that parses but lacks login,
        // password and https; neither file may change the settings.
        Robolectric.buildActivity(ExtensionActivity.class, open("{\"server\":\"crm.example.test\"")).setup();
        ExtensionActivity activity = Robolectric.buildActivity(ExtensionActivity.class, open("{\"server\":\"crm.example.test\",\"port\":\"9443\"}")).setup().get();
        // Only the latest toast is read, so this is the message left by the second, well-formed
        // but partial file.
        assertEquals("Error reading file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty server and port "9000" are the values before any settings were saved, so
        // neither file stored a partial result.
        assertEquals("", Shared.getString(Shared.SERVER_ADDRESS));
        assertEquals("9000", Shared.getString(Shared.PORT));
    }

    // The VIEW intent Android sends for a JSON file, checked to reach ExtensionActivity.
    private Intent open(String json) throws IOException {
        File file = folder.newFile();
        // The JSON goes in as UTF-8 bytes, in a file the TemporaryFolder rule deletes after the
        // test.
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/json");
        ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ExtensionActivity.class.getName(), handler.activityInfo.name);
        // setClassName makes the intent explicit, naming the activity the package manager
        // resolved.
        return intent.setClassName(app, handler.activityInfo.name);
    }

    private void boot() {
        // Robolectric queues broadcast delivery on the main looper, so idling it runs the boot
        // receiver before any alarm is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow of the app's AlarmManager records each alarm that is set, so the test can read
     * its interval and PendingIntent.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
