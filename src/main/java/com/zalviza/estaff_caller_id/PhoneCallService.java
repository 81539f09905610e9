/*
 * Runs a started service that hosts the caller ID popup and passes call handling to
 * PhoneCallStatePresenter. On API 24 and up it goes to the foreground with a notification that
 * opens MainActivity. It also inflates the overlay view and makes a touch on it dismiss the popup.
 * Below 24 the window manager and overlay view stay null, and the presenter uses toasts instead.
 * The presenter is attached in onCreate and detached in onDestroy, so call-state listening lasts
 * as long as the service.
 */
package com.zalviza.estaff_caller_id;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class PhoneCallService extends Service implements View.OnTouchListener {

    private PhoneCallStatePresenter presenter;

    View floatyView;
    WindowManager windowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 24) {
            // Создание notifiction
            Intent i = new Intent(this, MainActivity.class);
            PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

            Notification noti = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("E-Staff")
                    .setContentText("Preparing service...")
                    .setContentIntent(pi).build();
            startForeground(1337, noti);

            // Создание floaty
            FrameLayout parent = new FrameLayout(this);

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // With a non-null root, inflate attaches the layout to parent and returns parent, so
            // floatyView is the FrameLayout that wraps the popup layout.
            floatyView = layoutInflater.inflate(R.layout.popup_view_plus, parent);
            floatyView.setOnTouchListener(this);
        }

        presenter = new PhoneCallStatePresenter();
        presenter.attach(this, windowManager, floatyView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The overlay is attached only while a popup is shown. Checking getParent first keeps
        // removeView from being called on a view the window manager does not hold.
        if (floatyView.getParent() != null) windowManager.removeView(floatyView);
        return true;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it runs only when started.
        return null;
    }
}
