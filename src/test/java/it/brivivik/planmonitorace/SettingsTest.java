/*
 * Checks the settings screen's reset and import actions and PlanDatabase.purgeBefore against
 * PlanDatabase's rows and the counters in the default shared preferences. answer() opens the
 * settings through MainActivity's menu and clicks a button on one preference's dialog;
 * storeOneOfEach() seeds one stored call, SMS and data row plus nonzero counters; call() and sms()
 * build rows for the stub providers. After reset or import, a started MonitorService must count
 * new provider rows and not recount imported ones.
 */
package it.brivivik.planmonitorace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import phone.CallLogProvider;
import phone.SmsProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final Uri CALLS = Uri.parse("content://call_log/calls");
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens the settings from the main screen's menu and answers the dialog of the preference. */
    private void answer(String key, int button) {
        prefs.edit().putBoolean("isNotAccepted", false).putBoolean("first_run", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Finds the preference by key and clicks its list position, which opens that preference's
        // confirmation dialog.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getPreference(i).getKey().equals(key))
                screen.onItemClick(settings.getListView(), null, i, i);
        }
        // The dialog just opened is the latest alert dialog; idling lets the work its button posts
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows over the whole time range; calls and SMS must both equal rows, while the data
     * count is returned for the caller to check, as after import it differs.
     */
    private long stored(int rows) {
        PlanDatabase planDB = new PlanDatabase(app);
        long calls = planDB.queryCalls(0, Long.MAX_VALUE).getCount();
        long sms = planDB.querySms(0, Long.MAX_VALUE).getCount();
        long data = planDB.queryData(0, Long.MAX_VALUE).getCount();
        planDB.close();
        assertEquals(rows, calls);
        assertEquals(rows, sms);
        return data;
    }

    private void storeOneOfEach() {
        PlanDatabase planDB = new PlanDatabase(app);
        long now = System.currentTimeMillis();
        planDB.insertCall(now, "1", 60, 2);
        planDB.insertSms(now, "1", 1, 2);
        planDB.insertData(now, 1, 2);
        planDB.close();
        prefs.edit().putLong("ct_out", 60).putInt("sms_out", 1).putLong("c_data", 3).commit();
    }

    private static ContentValues call(long date, int type) {
        ContentValues values = new ContentValues();
        values.put("number", "5551234");
        values.put("date", date);
        values.put("duration", 120);
        // Type 2 is an outgoing and 1 an incoming call, as in Android's call log; the 120-second
        // duration is what the counters should grow by.
        values.put("type", type);
        return values;
    }

    private static ContentValues sms(long date, int type) {
        ContentValues values = new ContentValues();
        values.put("address", "5551234");
        values.put("date", date);
        values.put("type", type);
        values.put("body", "hello");
        return values;
    }

    @Test
    public void resetClearsHistoryAndCountersOnlyWhenConfirmed() {
        // Registered before MonitorService starts, so its observer on the call log is notified by
        // the stub's insert.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        storeOneOfEach();
        answer("reset", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored(1));
        assertEquals(60L, prefs.getLong("ct_out", 0));

        answer("reset", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored(0));
        assertEquals(0L, prefs.getLong("ct_out", -1));
        assertEquals(0, prefs.getInt("sms_out", -1));
        assertEquals(0L, prefs.getLong("c_data", -1));

        // After a confirmed reset, a new outgoing 120-second call still counts, taking ct_out from
        // 0 to 120.
        Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        app.getContentResolver().insert(CALLS, call(System.currentTimeMillis(), 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120L, prefs.getLong("ct_out", 0));
    }

    @Test
    public void importCountsThisPeriodsCallsAndSmsOnce() {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        storeOneOfEach();
        // Rows sit one second either side of the start of a monthly period renewing on day 1; only
        // the later ones belong to this period.
        long start = new PlanPeriod(1, 0, 0).getPeriodStart();
        Uri smsStore = Uri.parse("content://sms");
        app.getContentResolver().insert(CALLS, call(start - 1000, 2));
        app.getContentResolver().insert(CALLS, call(start + 1000, 1));
        app.getContentResolver().insert(smsStore, sms(start - 1000, 2));
        app.getContentResolver().insert(smsStore, sms(start + 1000, 2));

        answer("import", DialogInterface.BUTTON_POSITIVE);
        // One call and one SMS remain, those dated after the start, and no data row: seeded rows
        // and counters were replaced, so ct_in is the imported call's 120 seconds and ct_out is 0.
        assertEquals(0, stored(1));
        assertEquals(120L, prefs.getLong("ct_in", 0));
        assertEquals(0L, prefs.getLong("ct_out", -1));
        assertEquals(1, prefs.getInt("sms_out", 0));

        Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        // Notifications with no new rows must leave the counts as import set them, so imported
        // rows are not counted twice.
        app.getContentResolver().notifyChange(CALLS, null);
        app.getContentResolver().notifyChange(smsStore, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120L, prefs.getLong("ct_in", 0));
        assertEquals(1, prefs.getInt("sms_out", 0));
    }

    @Test
    public void purgeBeforeDeletesOnlyOlderRows() {
        PlanDatabase planDB = new PlanDatabase(app);
        for (long time : new long[] {1000, 2000, 3000}) {
            planDB.insertCall(time, "1", 60, 1);
            planDB.insertSms(time, "1", 1, 1);
            planDB.insertData(time, 1, 1);
        }
        // The row at exactly 2000 survives, so the cutoff is exclusive and two rows of each kind
        // remain.
        planDB.purgeBefore(2000);
        planDB.close();
        assertEquals(2, stored(2));
    }
}
