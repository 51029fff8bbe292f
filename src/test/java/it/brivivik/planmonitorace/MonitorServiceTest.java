/*
 * Robolectric tests of MonitorService against the test's call log and SMS providers. They cover
 * observer registration and removal, counting a new call once, counting a long SMS by parts with
 * its limit notification, turning mobile byte totals into daily data, rebuilding counters from
 * stored rows, and the notification levels. Each test sets the default SharedPreferences, starts
 * the service through a shared controller and idles the main looper before checking.
 */
package it.brivivik.planmonitorace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;
import phone.CallLogProvider;
import phone.SmsProvider;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    private static final Uri CALLS = Uri.parse("content://call_log/calls");
    private static final Uri SMS = Uri.parse("content://sms");
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ServiceController<MonitorService> controller;

    @Before
    public void registerPhoneProviders() {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /** Starts the service, or starts it again, as Android does for startService. */
    private MonitorService start() {
        // Created once per test, so later calls start the same instance again, as a second
        // startService would.
        if (controller == null)
            controller = Robolectric.buildService(MonitorService.class).create();
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void insert(Uri uri, ContentValues values) {
        app.getContentResolver().insert(uri, values);
        // Observer callbacks are posted to the main looper; idling runs them, so counters are
        // updated before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ContentValues call(long date, long duration, int type) {
        ContentValues values = new ContentValues();
        values.put("number", "5551234");
        values.put("date", date);
        values.put("duration", duration);
        values.put("type", type);
        return values;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean updateSent() {
        // Looks for UPDATE among all broadcasts the application has sent since the last clear.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("it.brivivik.planmonitorace.UPDATE".equals(intent.getAction()))
                return true;
        return false;
    }

    @Test
    public void observersRegisteredOnceAndRemovedOnStop() {
        MonitorService service = start();
        start();
        // The second start adds no second observer, and the task has posted its next run on the
        // main looper.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(CALLS).size());
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(SMS).size());
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        controller.destroy();
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(CALLS).size());
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(SMS).size());
        // After destroy both observers are gone and the handler is cleared.
        assertNull(service.handler);
    }

    @Test
    public void newCallIsStoredAndCountedOnce() {
        start();
        // Clearing first means updateSent only sees broadcasts caused by the new call.
        shadowOf(app).clearBroadcastIntents();
        insert(CALLS, call(System.currentTimeMillis(), 95, 2));
        assertEquals(95L, prefs.getLong("ct_out", 0));
        assertTrue(updateSent());
        // A change notice with no new row must not count the 95 s again.
        app.getContentResolver().notifyChange(CALLS, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(95L, prefs.getLong("ct_out", 0));
        PlanDatabase planDB = new PlanDatabase(app);
        assertEquals(95L, planDB.sumCallDuration(0, Long.MAX_VALUE, 2));
        planDB.close();
    }

    @Test
    public void newSmsIsCountedByPartsAndToldWhenTheLimitIsReached() {
        // With b_sms_in set, incoming messages count toward the limit of 2.
        prefs.edit().putBoolean("limitsNotifications", true).putBoolean("b_sms_in", true)
                .putInt("f_sms", 2).commit();
        start();
        ContentValues sms = new ContentValues();
        sms.put("address", "5551234");
        sms.put("date", System.currentTimeMillis());
        sms.put("type", 1);
        // 200 characters make 200 / 160 + 1 = 2 parts, which use up both SMS of the plan; 0% left
        // is level 2, so one notification is posted and nsSms becomes 2.
        sms.put("body", new String(new char[200]).replace('\0', 'x'));
        insert(SMS, sms);
        assertEquals(2, prefs.getInt("sms_in", 0));
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
        assertEquals(2, prefs.getInt("nsSms", 0));
    }

    @Test
    public void mobileDataSinceTheLastReadingIsCountedByDay() {
        // Trace: 5000 - 1000 = 4000 in and 800 - 500 = 300 out.
        prefs.edit().putLong("c_data_previn", 1000).putLong("c_data_prevout", 500).commit();
        ShadowTrafficStats.setMobileRxBytes(5000);
        ShadowTrafficStats.setMobileTxBytes(800);
        start();
        assertEquals(4000L, prefs.getLong("c_data_in", 0));
        assertEquals(300L, prefs.getLong("c_data_out", 0));
        assertEquals(4300L, prefs.getLong("c_data", 0));
        assertEquals(5000L, prefs.getLong("c_data_previn", 0));

        // the phone restarted: its counters began again
        ShadowTrafficStats.setMobileRxBytes(200);
        // 200 is below the stored 5000, so all 200 are new, giving 4200; 900 - 800 = 100 more out
        // gives 400.
        ShadowTrafficStats.setMobileTxBytes(900);
        start();
        assertEquals(4200L, prefs.getLong("c_data_in", 0));
        assertEquals(400L, prefs.getLong("c_data_out", 0));

        // not supported
        ShadowTrafficStats.setMobileRxBytes(-1);
        ShadowTrafficStats.setMobileTxBytes(-1);
        // A reading of -1 adds nothing, so the total stays 4300 + 300 = 4600.
        start();
        assertEquals(4600L, prefs.getLong("c_data", 0));

        PlanDatabase planDB = new PlanDatabase(app);
        long today = new PlanPeriod(1, 0, 0).todayMillis();
        // Every reading went into today's row, keyed at todayMillis, so a one-millisecond range
        // from it holds 4000 + 200 in and 300 + 100 out; this assumes default settings give the
        // same period as PlanPeriod(1, 0, 0).
        assertEquals(4200L, planDB.sumDataIn(today, today + 1));
        assertEquals(400L, planDB.sumDataOut(today, today + 1));
        planDB.close();
    }

    @Test
    public void recalculationCountsOnlyThePeriodsRecords() {
        PlanPeriod period = new PlanPeriod(1, 0, 0);
        PlanDatabase planDB = new PlanDatabase(app);
        planDB.insertCall(period.getPeriodStart() + 1000, "1", 60, 1);
        planDB.insertCall(period.getPeriodStart() - 1000, "1", 600, 1);
        planDB.insertSms(period.getPeriodStart() + 1000, "1", 3, 2);
        planDB.insertSms(period.getPeriodEnd() + 1000, "1", 5, 2);
        planDB.insertData(period.getPeriodStart(), 10, 20);
        planDB.insertData(period.getPeriodStart() - 1, 100, 200);
        planDB.close();
        // The 999 must be overwritten, and prev_data_day 0 makes this start recalculate.
        prefs.edit().putLong("ct_in", 999).putLong("prev_data_day", 0).commit();

        start();
        // Only in-period rows count: 60 s not 660, 3 SMS not 8, and 10 + 20 = 30 bytes, since the
        // data row one millisecond before the start is left out.
        assertEquals(60L, prefs.getLong("ct_in", 0));
        assertEquals(3, prefs.getInt("sms_out", 0));
        assertEquals(30L, prefs.getLong("c_data", 0));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(period.todayMillis());
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.getTimeInMillis(), prefs.getLong("prev_data_day", 0));
    }

    @Test
    public void eachLimitLevelIsToldOnce() {
        MonitorService service = start();
        int[] percents = {50, 30, 20, 15, 10, 100, 25};
        String[] told = {null, "Data: 30% left", null, "Data: 15% left", null, null, "Data: 25% left"};
        // Trace with nsData fed back each step: 50 gives level 0, nothing told. 30 gives 1, told.
        // 20 stays at 1. 15 gives 2, told. 10 stays at 2. 100 drops to 0, stored without a
        // notification. 25 gives 1 again and is told, leaving 1.
        for (int i = 0; i < percents.length; i++) {
            // Cleared each step so getNotification finds only what this step posted, under id
            // R.string.data.
            notificationManager().cancelAll();
            service.checkDataThreshold(percents[i], prefs.getInt("nsData", 0));
            Notification notification = shadowOf(notificationManager()).getNotification(R.string.data);
            assertEquals(told[i], (notification == null) ? null
                    : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertEquals(1, prefs.getInt("nsData", 0));
    }
}
