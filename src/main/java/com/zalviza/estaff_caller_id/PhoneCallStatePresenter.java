/*
 * Watches the telephony call state and, for a ringing number that is not resolved from the phone's
 * contacts, looks the caller up through FindContactAtDatex and shows the result. On API 24 and up
 * the result goes into the overlay view, which is added through WindowManager. Below that it is
 * shown as a custom toast that a one-second timer keeps reopening. attach must run before any call
 * event, because it creates the lookup helper and registers the PhoneState listener; detach
 * unregisters it. Any other call event clears stillActive, which ends the toast timer and removes
 * the overlay.
 */
package com.zalviza.estaff_caller_id;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalviza.estaff_caller_id.util.CustomToast;
import com.zalviza.estaff_caller_id.util.FindContactAtDatex;
import com.zalviza.estaff_caller_id.util.Shared;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneCallStatePresenter {

    private PhoneCallService view;
    private TelephonyManager tManager;
    private PhoneState phoneState;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set when a lookup result is shown and cleared on any other call event. The toast timer reads
     * it on its own thread to decide whether to keep reopening the toast.
     */
    private boolean stillActive;

    private WindowManager windowManager;
    private View floatyView;

    private Context context;

    private String fullName;
    private String name;
    private String genderId;

    private String phoneNumber;
    private String organisation;

    public void attach(PhoneCallService view, WindowManager windowManager, View floatyView) {
        this.context = view.getApplicationContext();
        // The version split matches PhoneCallService, which only creates the window manager and
        // overlay from API 24. Older versions get their own inflated layout and Toast instead.
        if (Build.VERSION.SDK_INT >= 24) {
            this.windowManager = windowManager;
            this.floatyView = floatyView;
        } else {
            toastLayout = ((LayoutInflater)view.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_view_plus, null);
            toast = new Toast(view.getApplicationContext());
        }

        findContactAtDatex = new FindContactAtDatex();
        tManager = (TelephonyManager) view.getSystemService(Context.TELEPHONY_SERVICE);
        // The lambda routes every call-state callback into changeState until PhoneState.detach
        // clears it.
        phoneState = new PhoneState((state, number) -> changeState(state, number));
        tManager.listen(phoneState, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void detach() {
        // The null check makes detach do nothing when attach never ran.
        if (phoneState != null) {
            phoneState.detach();
            // LISTEN_NONE stops telephony callbacks. Clearing stillActive then lets a running
            // toast timer cancel itself on its next tick.
            tManager.listen(phoneState, PhoneStateListener.LISTEN_NONE);
            stillActive = false;
            findContactAtDatex.destroy();
            view = null;
        }
    }

    private FindContactAtDatex findContactAtDatex;
    private Toast toast;
    private View toastLayout;
    private void changeState(int state, String number) {
        // The remote lookup runs only while ringing and when checkNumberInContactList returns
        // null. It also returns null when contact lookup is turned off in settings.
        if (state == TelephonyManager.CALL_STATE_RINGING && checkNumberInContactList(number) == null) {
            findContactAtDatex.find(number, new FindContactAtDatex.FindResult() {
                @Override
                public void onResult(String fullName, String name, String organisation, String genderId) {
                    // Numbers of ten or more characters are split into a prefix and 3-3-4 groups
                    // counted from the end. For example, "+79161234567" (length 12) gives "+7 916
                    // 123 4567". A ten-character number gets an empty prefix and so a leading
                    // space. Shorter numbers are shown unchanged.
                    int length = number.length();
                    if (length >= 10)
                        phoneNumber = number.substring(0, length - 10) + " " + number.substring(length - 10, length - 7) + " " + number.substring(length - 7, length - 4) + " " + number.substring(length - 4, length);
                    else
                        phoneNumber = number;
                    // The result is kept in fields because the toast handler redraws from them on
                    // every timer tick.
                    PhoneCallStatePresenter.this.organisation = organisation;
                    PhoneCallStatePresenter.this.fullName = fullName;
                    PhoneCallStatePresenter.this.name = name;
                    PhoneCallStatePresenter.this.genderId = genderId;
                    stillActive = true;

                    int resImageId;
                    // A gender id of "1" selects the female picture; every other value gets the
                    // male one.
                    if (PhoneCallStatePresenter.this.genderId.equals("1")) resImageId = R.drawable.person_female;
                    else resImageId = R.drawable.person_male;

                    // On API 24 and up the picture is set on the overlay before showPopup adds it
                    // to the window. Older versions reopen the toast and start the timer that
                    // keeps it on screen.
                    if (Build.VERSION.SDK_INT >= 24) {
                        ((ImageView) floatyView.findViewById(R.id.imgPerson)).setImageDrawable(context.getResources().getDrawable(resImageId, context.getTheme()));
                        showPopup(phoneNumber, PhoneCallStatePresenter.this.fullName, PhoneCallStatePresenter.this.name, PhoneCallStatePresenter.this.organisation);
                    }
                    else {
                        CustomToast customToast = new CustomToast();
                        customToast.open(toast, toastLayout, phoneNumber, PhoneCallStatePresenter.this.fullName, PhoneCallStatePresenter.this.name, PhoneCallStatePresenter.this.organisation, false);
                        ((ImageView) toastLayout.findViewById(R.id.imgPerson)).setImageDrawable(context.getResources().getDrawable(resImageId));
                        startTimer();
                    }
                }

                @Override
                public void onError(String message) {

                }
            });
        } else {
            // Idle, off-hook, or a ringing number already in contacts ends the current popup. The
            // timer stops on its next tick, the lookup is destroyed, and the overlay is removed if
            // it is attached.
            stillActive = false;
            findContactAtDatex.destroy();

            if (Build.VERSION.SDK_INT >= 24) {
                if (floatyView.getParent() != null) windowManager.removeView(floatyView);
            }
        }
    }

    /**
     * Fills the overlay's text fields from the stored lookup result and attaches the overlay to
     * the window with the parameters from get_params.
     */
    private void showPopup(String phone_number, String full_name, String name, String organisation) {
        TextView txt_phone_number = floatyView.findViewById(R.id.phone_number);
        TextView txt_full_name = floatyView.findViewById(R.id.full_name);
        TextView txt_name = floatyView.findViewById(R.id.name);
        TextView txt_organisation = floatyView.findViewById(R.id.organisation);
        TextView txt_comment = floatyView.findViewById(R.id.comment);

        txt_phone_number.setText(phone_number);
        txt_full_name.setText(full_name);
        txt_name.setText(name);
        txt_organisation.setText(organisation);
        txt_comment.setText("Sdk: " + Integer.toString(Build.VERSION.SDK_INT) + ", ver: 1.0.22");
        // The comment field is filled and then hidden, so it never shows.
        txt_comment.setVisibility(View.GONE);

        windowManager.addView(floatyView, get_params(windowManager));
    }

    private WindowManager.LayoutParams get_params(WindowManager windowManager) {
        // init layout for new Floaty View
        WindowManager.LayoutParams params;

        // Above API 25 (N_MR1) the overlay uses TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE. In both cases the flags keep the popup from taking focus or blocking touches
        // outside it, report outside touches, and let it show over the lock screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
        }

        // put view at the start edge, centered vertically
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // With start gravity and vertical centering, zero offsets pin the full-width popup to the
        // start edge at mid-height.
        params.x = 0;
        params.y = 0;
        return params;
    }

    /**
     * Forwards call-state changes to a CallListener. After detach the listener is null, and
     * callbacks are dropped, including the super call.
     */
    public static class PhoneState extends PhoneStateListener {

        private CallListener callListener;

        public PhoneState(CallListener callListener) {
            this.callListener = callListener;
        }

        public void detach() {
            callListener = null;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (callListener != null) {
                callListener.onChange(state, incomingNumber);
                super.onCallStateChanged(state, incomingNumber);
            }
        }

        private interface CallListener {
            void onChange(int state, String phoneNumber);
        }
    }

    /**
     * This Handler is built with the looper of the thread that creates the presenter, the
     * service's main thread, so handleMessage runs there rather than on the timer thread. Each
     * message reopens the toast with the last stored caller details.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CustomToast customToast = new CustomToast();
            customToast.open(toast, toastLayout, phoneNumber, fullName, name, organisation, false);
        }
    };

    /**
     * Sends one redraw message per second, starting after one second, while stillActive holds. The
     * first tick that finds it false cancels both the task and the timer. Each ringing result
     * creates a new Timer.
     */
    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                if (stillActive) {
                    handler.sendEmptyMessage(0);
                } else {
                    timerTask.cancel();
                    timer.cancel();
                }
            }
        };

        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Returns the contact's display name for the number. It returns null when contact lookup is
     * off, no contact matches, or the name is empty. Only the first matching row is read, and the
     * cursor is closed whether or not a row was found.
     */
    private String checkNumberInContactList(String incomingNumber) {
        boolean checkBoxAddress = Shared.getBoolean("checkBoxAddress");
        String name = null;
        if (checkBoxAddress) {
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst()) {
                name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (name.equals("")) {
                    name = null;
                }
            }
            if (c != null) c.close();
        }
        return name;
    }
}
