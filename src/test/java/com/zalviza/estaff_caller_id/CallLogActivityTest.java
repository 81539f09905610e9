/*
 * Robolectric tests of CallLogActivity against a fake call log and a local CrmServer. setUp stores
 * the server's address, port and credentials, grants READ_CALL_LOG, registers TestContentProvider
 * under the call log authority with four calls, and only then starts the activity, so the list is
 * filled when each test begins. The tests tap views in the RecyclerView's rows through row and
 * text, then check the WebView's URL, fetching that URL with page to see what the server answers.
 * tearDown stops the server so its port is freed.
 */
package com.zalviza.estaff_caller_id;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalviza.estaff_caller_id.util.Shared;
import com.zalviza.estaff_caller_id.util.StringXOR;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NoContactPhotos replaces MediaStore's getBitmap for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallLogActivityTest.NoContactPhotos.class)
public class CallLogActivityTest {

    /**
     * Read once when the class loads, so each call's date is a fixed offset before the tests run:
     * one to four minutes earlier.
     */
    private static final long NOW = System.currentTimeMillis();

    private CrmServer server;
    private CallLogActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets CrmServer take any free port; that port is then stored, so the app's URLs
        // point at this server.
        server = new CrmServer(0, Paths.get("stubs/crmserver/crm-data.txt"));
        Shared.setString(Shared.SERVER_ADDRESS, "127.0.0.1");
        Shared.setString(Shared.PORT, String.valueOf(server.port()));
        Shared.setString(Shared.LOGIN, "manager");
        Shared.setString(Shared.PASSWORD, "secret");
        // The grant has to come before setupActivity, because the list is expected to be filled as
        // soon as setup returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // The phone's call log as its provider gives it, newest first.
        TestContentProvider.rows = uri -> {
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.CACHED_PHOTO_ID,
                    CallLog.Calls.DATE, CallLog.Calls.TYPE});
            // Worked example: the two adjacent calls from +79161234567 merge into one row marked
            // "(2)", so four calls make three rows; the missed call has no name, so its number is
            // shown in the name field.
            cursor.addRow(new Object[]{4, "+74957654321", null, 5, 0, NOW - 60000, CallLog.Calls.MISSED_TYPE});
            cursor.addRow(new Object[]{3, "+79161234567", "Anna Petrova", 30, 0, NOW - 120000, CallLog.Calls.INCOMING_TYPE});
            cursor.addRow(new Object[]{2, "+79161234567", "Anna Petrova", 65, 0, NOW - 180000, CallLog.Calls.INCOMING_TYPE});
            cursor.addRow(new Object[]{1, "+79035550101", "Oleg Smirnov", 125, 0, NOW - 240000, CallLog.Calls.OUTGOING_TYPE});
            return cursor;
        };
        // Registered under CallLog's authority, so the activity's call log queries reach the rows
        // above.
        Robolectric.setupContentProvider(TestContentProvider.class, CallLog.AUTHORITY);
        activity = Robolectric.setupActivity(CallLogActivity.class);
        list = activity.findViewById(R.id.recycler_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMergedCallsNewestFirstAndOpensAddContactPage() throws IOException {
        // The expected durations come from the seconds in the rows: 5 s gives "00:05" and 125 s
        // gives "02:05"; the unnamed row gets no initial letter, and Anna gets "A".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("+74957654321", text(0, R.id.name));
        assertEquals("", text(0, R.id.same_count));
        assertEquals("00:05", text(0, R.id.duration));
        assertEquals("", text(0, R.id.contact_name_symbol));
        assertEquals("Anna Petrova", text(1, R.id.name));
        assertEquals("(2)", text(1, R.id.same_count));
        assertEquals("A", text(1, R.id.contact_name_symbol));
        assertEquals("Oleg Smirnov", text(2, R.id.name));
        assertEquals("02:05", text(2, R.id.duration));

        // Tapping add-contact on the merged Anna row must hide the list and load the CRM's
        // add-contact page in the WebView.
        row(1).findViewById(R.id.add_contact_to_datexcrm).performClick();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        String url = shadowOf(webView).getLastLoadedUrl();
        // The plus sign is percent-encoded as %2B, and the password appears only as password_hash.
        String prefix = "http://127.0.0.1:" + server.port() + "/api/mobile_ui/add_contact?phone=%2B79161234567&login=manager&password_hash=";
        assertTrue(url, url.startsWith(prefix));
        // The hash ends where last_call_time begins; after URL decoding, XOR decoding with the
        // stored HASHKEY must give back "secret".
        String hash = URLDecoder.decode(url.substring(prefix.length(), url.indexOf("&last_call_time=")), "UTF-8");
        assertEquals("secret", new StringXOR().Decode(hash, Shared.getString(Shared.HASHKEY)));
        // Fetching the same URL from the server checks that the page it serves pre-fills the phone
        // number.
        assertTrue(page(url).contains("value=\"+79161234567\""));

        // The home (up) button must take the screen back from the web page to the list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void rowOpensSubMenuToShareAndFind() throws IOException {
        // Tapping a row's data area toggles its sub-menu: the first tap shows it and the second
        // hides it.
        View subMenu = row(2).findViewById(R.id.sub_menu_layout);
        row(2).findViewById(R.id.layout_data).performClick();
        assertEquals(View.VISIBLE, subMenu.getVisibility());
        row(2).findViewById(R.id.layout_data).performClick();
        assertEquals(View.GONE, subMenu.getVisibility());

        // Sharing sends the name and the number joined by a space; row 0 has no name, so only its
        // number is sent.
        row(2).findViewById(R.id.send_number).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Oleg Smirnov +79035550101", share.getStringExtra(Intent.EXTRA_TEXT));
        row(0).findViewById(R.id.send_number).performClick();
        assertEquals("+74957654321", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Find opens the query_contact page for the row's number, and the server's answer must
        // name the contact.
        row(2).findViewById(R.id.find_at_datexcrm).performClick();
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/api/mobile_ui/query_contact?phone=%2B79035550101&login=manager&"));
        assertTrue(page(url).contains("Oleg Smirnov"));
    }

    @Test
    public void callAsksForPermissionAndDialsOnlyWhenGranted() {
        // The first tap must ask for CALL_PHONE; the answer is then fed back through
        // TestPermissions as a denial.
        row(0).findViewById(R.id.call_button_layout).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        TestPermissions.answer(activity, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_DENIED);
        // getNextStartedActivity pops the most recent start, so finding the request itself there
        // means the denial started no call after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        row(0).findViewById(R.id.call_button_layout).performClick();
        // On the second tap the permission is granted, and the call must go to the row 0 number as
        // a tel: URI.
        TestPermissions.answer(activity, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+74957654321"), call.getData());
    }

    // The phone has no contact photos: opening one fails, as it does on a phone.
    @Implements(MediaStore.Images.Media.class)
    public static class NoContactPhotos {
        /**
         * Throws FileNotFoundException for every URI, whatever resolver is passed, so no photo
         * ever loads.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            throw new FileNotFoundException(uri.toString());
        }
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound view, so this works
     * only for rows the list has laid out.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    // What the CRM server stand-in serves at the URL the web view was given.
    private static String page(String url) throws IOException {
        // A plain GET to the CrmServer; any status other than 200 fails the test before the body
        // is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // InputStream.readAllBytes needs Java 9 or later on the test JVM.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
