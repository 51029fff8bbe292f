/*
 * Robolectric tests of the main screen: the disclaimer and first-run dialogs, the service start,
 * the status texts computed from stored counters with their refresh on UPDATE, and the pixels of
 * the call chart. Each test seeds the default SharedPreferences, and the chart test also
 * PlanDatabase, before launching the activity, since everything shown is read at launch.
 */
package it.brivivik.planmonitorace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics gives real bitmaps, so the chart test can read pixel colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup() runs onCreate, onStart and onResume, so the dialogs are shown and refresh has run
     * when this returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the newest dialog's button and idles the main looper so work posted by the click runs
     * before the asserts.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static CharSequence latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void disclaimerRefusedClosesAndAcceptedLeadsToInfo() {
        MainActivity refused = launch();
        assertEquals(refused.getString(R.string.disclaimer), latestMessage());
        // Refusing finishes the activity and stores no acceptance, so the next launch shows the
        // disclaimer again.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());

        MainActivity accepted = launch();
        assertEquals(accepted.getString(R.string.disclaimer), latestMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("isNotAccepted", true));
        assertEquals(accepted.getString(R.string.info), latestMessage());
    }

    @Test
    public void firstRunOpensPlanAndStartsMonitoringThenLaterLaunchesStartItAlone() {
        prefs.edit().putBoolean("isNotAccepted", false).commit();
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.info), latestMessage());
        // OK on the info dialog opens PlanActivity, clears first_run, starts the service and shows
        // setup_done.
        click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(activity.getString(R.string.setup_done), latestMessage());
        assertFalse(prefs.getBoolean("first_run", true));
        assertEquals(PlanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MonitorService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // A later launch shows no dialog at all: the newest dialog is still the old one, and only
        // the service is started.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity later = launch();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MonitorService.class.getName(),
                shadowOf(later).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void statusShowsStoredFiguresAndRefreshesOnUpdate() {
        // Incoming calls and SMS are not counted here, as b_call_in and b_sms_in are unset. 100
        // minutes less 600 s (10 min) out leaves 90, and 50 SMS less 5 out leaves 45. The data
        // limit of 1 in unit 0 must come to 1024 MB, since 512 MB used leaves 512 MB.
        prefs.edit().putBoolean("isNotAccepted", false).putBoolean("first_run", false)
                .putInt("f_min", 100).putLong("ct_in", 120).putLong("ct_out", 600)
                .putInt("f_sms", 50).putInt("sms_in", 3).putInt("sms_out", 5)
                .putInt("f_data", 1).putInt("f_dataunit", 0)
                .putLong("c_data_in", 412L << 20).putLong("c_data_out", 100L << 20)
                .putLong("c_data", 512L << 20).commit();
        MainActivity activity = launch();
        assertEquals("90 minutes left", text(activity, R.id.minutesLeft));
        assertEquals("In 2 min · Out 10 min", text(activity, R.id.minutesInOut));
        assertEquals("45 SMS left", text(activity, R.id.smsLeft));
        assertEquals("512 MB of data left", text(activity, R.id.dataLeft));
        assertEquals("In 412 MB · Out 100 MB · Total 512 MB", text(activity, R.id.dataInOut));

        // 20 outgoing SMS leave 30, but only once the UPDATE broadcast, delivered by idling the
        // looper, makes the registered receiver refresh.
        prefs.edit().putInt("sms_out", 20).commit();
        activity.sendBroadcast(new Intent("it.brivivik.planmonitorace.UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30 SMS left", text(activity, R.id.smsLeft));
    }

    @Test
    public void callChartDrawsAnOutgoingBarOnTheDayOfTheCall() {
        // a 7-day cycle starting today: today is the chart's first spot
        PlanPeriod today = new PlanPeriod(7, 2, 0);
        // The stored plancicle, start_day and start_date match that period, so the activity draws
        // the same seven days; the 300 s outgoing call lands an hour into the first.
        prefs.edit().putBoolean("isNotAccepted", false).putBoolean("first_run", false)
                .putInt("plancicle", 2).putInt("start_day", 7)
                .putLong("start_date", today.getPeriodStart()).commit();
        PlanDatabase planDB = new PlanDatabase(RuntimeEnvironment.getApplication());
        planDB.insertCall(today.getPeriodStart() + 3600000L, "123", 300, 2);
        planDB.close();

        MainActivity activity = launch();
        Bitmap chart = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.callChart))
                .getDrawable()).getBitmap();
        int outgoing = activity.getResources().getColor(R.color.outgoing);
        int incoming = activity.getResources().getColor(R.color.incoming);
        // The test takes the plot as starting at 25 of the 480 units and spreading 455 units over
        // 7 spots, so at width 480 the first spot ends at 25 + 65 = 90.
        float scale = chart.getWidth() / 480f;
        float firstSpotEnd = 25 * scale + (455 * scale) / 7;
        int outgoingPixels = 0;
        for (int x = 0; x < chart.getWidth(); x++) {
            for (int y = 0; y < chart.getHeight(); y++) {
                int pixel = chart.getPixel(x, y);
                // With no incoming calls, no pixel may have the incoming colour, and every
                // outgoing pixel must lie in the first spot.
                assertFalse(pixel == incoming);
                if (pixel == outgoing) {
                    assertTrue(x < firstSpotEnd);
                    outgoingPixels++;
                }
            }
        }
        assertTrue(outgoingPixels > 0);
    }
}
