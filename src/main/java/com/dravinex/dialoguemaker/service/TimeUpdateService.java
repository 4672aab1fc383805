/*
 * Refreshes the app's time display once a minute. Each start calls App's registered time listener
 * if there is one. It then sets a one-shot RTC alarm that starts this same service again at the
 * next minute boundary, and stops itself, so the service is only alive briefly each time.
 */
package com.dravinex.dialoguemaker.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravinex.dialoguemaker.App;

import java.util.Calendar;

public class TimeUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        App app = App.getApp();
        if (app.getTimeUpdateListener() != null) {
            app.getTimeUpdateListener().onRefresh();
        }

        // Seconds left in the current minute, from 1 to 60; for example at second 45 this gives
        // 15, so the alarm fires at the next :00.
        long waitSeconds = 60 - Calendar.getInstance().get(Calendar.SECOND);
        if (waitSeconds < 1) {
            waitSeconds = 60;
        }
        long currentMillis = System.currentTimeMillis();
        // Schedule the next run at the start of the next minute
        long finalMillis = currentMillis + waitSeconds * 1000;
        Intent startIntent = new Intent(this, TimeUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                startIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, finalMillis, pendingIntent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
