/*
 * Robolectric tests of SettingsActivity's connection check against a local CrmServer. check types
 * all four fields, clears earlier toasts, taps the button and idles the main looper; with Rx io
 * work on the test thread, the toast is already there when it returns. The tests cover the stored
 * defaults and check box, input trimming, the server's error message, and the app's own message
 * when nothing listens on the port.
 */
package com.zalviza.estaff_caller_id;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalviza.estaff_caller_id.util.Shared;

import crmserver.CrmServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private CrmServer server;
    private SettingsActivity activity;

    @Before
    public void setUp() throws IOException {
        server = new CrmServer(0, Paths.get("stubs/crmserver/crm-data.txt"));
        // Requests run on the test's thread, so each answer has arrived once the main looper idles.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.setupActivity(SettingsActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void checkConnectionShowsServerMessageAndStoresFields() {
        // With nothing stored yet, the port field shows the default "9000".
        assertEquals("9000", text(R.id.port_et));
        CheckBox address = activity.findViewById(R.id.checkbox_address);
        // Tapping the layout around the check box must toggle the box and store the new state at
        // once.
        activity.findViewById(R.id.checkbox_address_layout).performClick();
        assertTrue(address.isChecked());
        assertTrue(Shared.getBoolean(Shared.ADDRESS_CHECK_BOX));

        assertEquals("Connected as manager", check(" 127.0.0.1", server.port() + " ", "man ager", "secret"));
        assertEquals("127.0.0.1", Shared.getString(Shared.SERVER_ADDRESS));
        assertEquals(String.valueOf(server.port()), Shared.getString(Shared.PORT));
        assertEquals("manager", Shared.getString(Shared.LOGIN));
        assertEquals("secret", Shared.getString(Shared.PASSWORD));
    }

    @Test
    public void checkConnectionShowsTheServerErrorOrConnectionError() throws IOException {
        // With a wrong password, the server's own message is shown as the toast.
        assertEquals("Wrong login or password", check("127.0.0.1", String.valueOf(server.port()), "manager", "wrong"));

        int closedPort;
        // A port opened and released at once has no listener afterwards, so the request fails and
        // the app's connection_error string is shown.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(activity.getString(R.string.connection_error), check("127.0.0.1", String.valueOf(closedPort), "manager", "secret"));
    }

    // Types the fields, taps "check connection" and waits for the toast that answers it.
    private String check(String serverAddress, String port, String login, String password) {
        ((EditText) activity.findViewById(R.id.server_et)).setText(serverAddress);
        ((EditText) activity.findViewById(R.id.port_et)).setText(port);
        ((EditText) activity.findViewById(R.id.login_et)).setText(login);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        // Clearing toasts first ensures the toast read afterwards comes from this tap.
        ShadowToast.reset();
        activity.findViewById(R.id.check_connection_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
