/*
 * Robolectric tests of PhoneCallService, which shows a caller card over other apps when a call
 * rings. setUp starts a local CrmServer, stores its address and credentials, makes Rx io work run
 * on the calling thread, and creates the service. call pushes a call state through the shadow
 * TelephonyManager and idles the main looper, so the lookup and the window change are both done by
 * the time it returns. cardsShown counts views in the service's windowManager, and text and
 * picture read the card's floatyView.
 */
package com.zalviza.estaff_caller_id;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallServiceTest {

    private CrmServer server;
    private ServiceController<PhoneCallService> controller;
    private PhoneCallService service;

    @Before
    public void setUp() throws IOException {
        server = new CrmServer(0, Paths.get("stubs/crmserver/crm-data.txt"));
        // Trampoline runs io work on the calling thread, so the server's answer arrives inside
        // call rather than on another thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Shared.setString(Shared.SERVER_ADDRESS, "127.0.0.1");
        Shared.setString(Shared.PORT, String.valueOf(server.port()));
        Shared.setString(Shared.LOGIN, "manager");
        Shared.setString(Shared.PASSWORD, "secret");
        // Only create is run; the tests expect the service to react to call states from that point
        // on.
        controller = Robolectric.buildService(PhoneCallService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void ringingShowsTheServersCardUntilIdleOrTouch() {
        // The foreground notification's intent, when tapped, must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent)
                .getSavedIntent().getComponent().getClassName());

        call(TelephonyManager.CALL_STATE_RINGING, "+79161234567");
        assertEquals(1, cardsShown());
        // "+79161234567" is shown grouped as "+7 916 123 4567", and the card takes the contact's
        // name, type and organisation from the server.
        assertEquals("+7 916 123 4567", text(R.id.phone_number));
        assertEquals("Anna Petrova", text(R.id.full_name));
        assertEquals("Client", text(R.id.name));
        assertEquals("Horns and Hooves LLC", text(R.id.organisation));
        assertEquals(R.drawable.person_female, picture());
        // IDLE must remove the card.
        call(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(0, cardsShown());

        call(TelephonyManager.CALL_STATE_RINGING, "+79161234567");
        assertEquals(1, cardsShown());
        // A touch down on the card must close it without waiting for the call to end.
        service.floatyView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(0, cardsShown());
    }

    @Test
    public void unknownNumberShowsNothingAndShortNumberIsShownUnchanged() {
        // A number the server does not know shows no card at all.
        call(TelephonyManager.CALL_STATE_RINGING, "+70000000000");
        assertEquals(0, cardsShown());

        // "0312" does get a card, but a number this short is shown unchanged, and with the male
        // picture.
        call(TelephonyManager.CALL_STATE_RINGING, "0312");
        assertEquals(1, cardsShown());
        assertEquals("0312", text(R.id.phone_number));
        assertEquals(R.drawable.person_male, picture());
        // OFFHOOK, like IDLE, must remove the card.
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertEquals(0, cardsShown());
    }

    @Test
    public void phoneContactsAndStoppedServiceAreNotLookedUp() {
        // The phone's contacts: one, under the number the server also knows.
        TestContentProvider.rows = uri -> {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
            // Only a lookup whose last path segment is this number gets a row, so only this number
            // counts as saved on the phone.
            if (uri.getLastPathSegment().equals("+79161234567")) cursor.addRow(new Object[]{"Anna"});
            return cursor;
        };
        Robolectric.setupContentProvider(TestContentProvider.class, ContactsContract.AUTHORITY);
        // With ADDRESS_CHECK_BOX set, a number found among the phone's contacts must show no card.
        Shared.setBoolean(Shared.ADDRESS_CHECK_BOX, true);
        call(TelephonyManager.CALL_STATE_RINGING, "+79161234567");
        assertEquals(0, cardsShown());

        Shared.setBoolean(Shared.ADDRESS_CHECK_BOX, false);
        // Once the service is destroyed, a ringing call must show nothing, even with the box
        // cleared.
        controller.destroy();
        call(TelephonyManager.CALL_STATE_RINGING, "+79161234567");
        assertEquals(0, cardsShown());
    }

    private void call(int state, String number) {
        // The shadow TelephonyManager tells registered listeners about the new state and number.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(state, number);
        // Idling delivers the state change and any UI work it posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int cardsShown() {
        // Counts the views added through the service's windowManager: 1 while a card is up and 0
        // after it is removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews().size();
    }

    private String text(int id) {
        return ((TextView) service.floatyView.findViewById(id)).getText().toString();
    }

    private int picture() {
        // Gives the resource id the card's drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) service.floatyView.findViewById(R.id.imgPerson)).getDrawable()).getCreatedFromResId();
    }
}
