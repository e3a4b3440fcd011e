/*
 * Schedules one wake-up alarm per poll and, when the alarm fires, posts a notification with the
 * poll title that opens PollsActivity. setPollReminder packs the poll id and title into the
 * broadcast intent, and onReceive reads them back, so both sides must use the same extra keys.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralvotor.whitelabel.polls.PollsActivity;

import java.util.Calendar;

/**
 * Poll reminders: setPollReminder schedules an alarm for the time a poll's result is declared, and
 * the alarm's broadcast posts a notification that opens the polls screen.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "poll_results";

    /**
     * month is zero-based; hour is 1-24 as a "kk" pattern writes it, 24 being midnight.
     */
    public void setPollReminder(Context context, int year, int month, int day, int hour, int minute, String pollTitle, String pollId) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds left over from getInstance, so the alarm
        // fires at the start of the given minute.
        calendar.clear();
        // hour % 24 turns the 24 of a "kk" time into 0. For day 5, hour 24 and minute 30, the
        // alarm is set for 00:30 on day 5.
        calendar.set(year, month, day, hour % 24, minute);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("pollTitle", pollTitle);
        intent.putExtra("pollId", pollId);
        // The request code is the poll id's hash, so each poll gets its own PendingIntent.
        // Scheduling the same poll again updates its extras and replaces its alarm instead of
        // adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, pollId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating the same channel again on each
        // alarm does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Poll results", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, PollsActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String pollId = intent.getStringExtra("pollId");
        // The notification id is also the poll id hash, so a poll's new notification replaces its
        // earlier one. A missing id falls back to 0.
        manager.notify(pollId == null ? 0 : pollId.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Poll results are out")
                .setContentText(intent.getStringExtra("pollTitle"))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
