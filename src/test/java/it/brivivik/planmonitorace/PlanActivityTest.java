/*
 * Drives PlanActivity under Robolectric and checks what it writes to the default shared
 * preferences, then checks PlanPeriod's bounds directly. The first test opens the plan screen from
 * MainActivity's menu, moves the cycle spinner through days (2), weekly (1) and monthly (0), picks
 * start days and a date through dialogs, and pauses the activity to save typed values. Spinner
 * changes and dialog clicks post work on the main looper, so each is followed by idle() before
 * preferences are read.
 */
package it.brivivik.planmonitorace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    /**
     * One day in milliseconds, 86,400,000; the fixed-cycle checks move from today by whole
     * multiples of it.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static void idle() {
        // Runs the tasks queued on the paused main looper, such as the spinner's selection
        // callback, so their preference writes are done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectCycle(PlanActivity activity, int cycle) {
        ((Spinner) activity.findViewById(R.id.cycle)).setSelection(cycle);
        idle();
    }

    /**
     * Opens the start-day list, clicks the row and returns the stored start_day, or -1 if none was
     * stored; how row maps to value depends on the cycle, e.g. row 6 gives 7 for days, row 1 gives
     * 1 for weekly.
     */
    private int pickDay(PlanActivity activity, int row) {
        activity.startDayView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
        return prefs.getInt("start_day", -1);
    }

    @Test
    public void planScreenFromTheMenuStoresCycleDaysDateAndTypedValues() {
        prefs.edit().putBoolean("isNotAccepted", false).putBoolean("first_run", false)
                .putInt("f_min", 200).putBoolean("b_sms_in", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_plan);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built from the intent the menu click queued, so PlanActivity starts as MainActivity
        // launched it; setup() runs create, start and resume.
        ActivityController<PlanActivity> controller = Robolectric.buildActivity(PlanActivity.class, open).setup();
        PlanActivity activity = controller.get();
        EditText minutes = (EditText) activity.findViewById(R.id.minutes);
        assertEquals("200", minutes.getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.smsIn)).isChecked());
        TextView label = (TextView) activity.findViewById(R.id.daylabel);
        View datePicker = activity.findViewById(R.id.dplayout);

        selectCycle(activity, 2);
        assertEquals(activity.getString(R.string.days), label.getText().toString());
        assertEquals(View.VISIBLE, datePicker.getVisibility());
        assertEquals(2, prefs.getInt("plancicle", -1));
        assertEquals(1, pickDay(activity, 0));
        assertEquals(7, pickDay(activity, 6));

        // a 7-day cycle picked to start 10 days ago has rolled on to 3 days ago
        Calendar c = Calendar.getInstance();
        // Takes today from PlanPeriod.todayMillis(), the base the period rules use, so picked and
        // the stored start_date are measured from the same point.
        c.setTimeInMillis(new PlanPeriod(1, 0, 0).todayMillis());
        c.add(Calendar.DATE, -10);
        long picked = c.getTimeInMillis();
        activity.findViewById(R.id.btnChangeDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked + 7 * DAY, prefs.getLong("start_date", 0));

        selectCycle(activity, 1);
        assertEquals(activity.getString(R.string.startDay), label.getText().toString());
        assertEquals(View.GONE, datePicker.getVisibility());
        assertEquals(1, pickDay(activity, 1));
        // Weekly rows count from Sunday as 0, so row 1 stores 1 and shows Monday.
        assertEquals("Monday", activity.startDayView.getText().toString());

        selectCycle(activity, 0);
        assertEquals(1, pickDay(activity, 0));
        assertEquals(31, pickDay(activity, 30));

        minutes.setText("300");
        ((EditText) activity.findViewById(R.id.data)).setText("");
        ((CheckBox) activity.findViewById(R.id.callIn)).setChecked(true);
        // A nonzero prev_data_day set just before pause shows that saving the plan resets it to 0.
        prefs.edit().putLong("prev_data_day", 123L).commit();
        controller.pause();
        assertEquals(300, prefs.getInt("f_min", 0));
        assertEquals(0, prefs.getInt("f_data", -1));
        assertTrue(prefs.getBoolean("b_call_in", false));
        assertEquals(0L, prefs.getLong("prev_data_day", -1));
        assertEquals(MonitorService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startDayWithNoRowInTheNewListFallsBackToDayOne() {
        // Weekly with Sunday (0) stored; the monthly list has no row for 0, so switching to
        // monthly must show and store day 1.
        prefs.edit().putInt("plancicle", 1).putInt("start_day", 0).commit();
        PlanActivity activity = Robolectric.buildActivity(PlanActivity.class).setup().get();
        assertEquals("Sunday", activity.startDayView.getText().toString());
        selectCycle(activity, 0);
        assertEquals("1", activity.startDayView.getText().toString());
        assertEquals(1, prefs.getInt("start_day", -1));
    }

    @Test
    public void periodRulesMonthlyWeeklyAndFixed() {
        long today = new PlanPeriod(1, 0, 0).todayMillis();
        // Days 1 to 28 exist in every month, so the start lands on that day unclamped; day 31 is
        // covered by the last test.
        for (int day = 1; day <= 28; day++) {
            PlanPeriod monthly = new PlanPeriod(day, 0, 0);
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(monthly.getPeriodStart());
            assertEquals(day, start.get(Calendar.DAY_OF_MONTH));
            assertTrue(monthly.getPeriodStart() <= today && today < monthly.getPeriodEnd());
            start.add(Calendar.MONTH, 1);
            assertEquals(start.getTimeInMillis(), monthly.getPeriodEnd());
        }
        for (int day = 0; day <= 6; day++) {
            PlanPeriod weekly = new PlanPeriod(day, 1, 0);
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(weekly.getPeriodStart());
            // Weekly start days count from 0 while Calendar.DAY_OF_WEEK counts Sunday as 1, hence
            // day + 1.
            assertEquals(day + 1, start.get(Calendar.DAY_OF_WEEK));
            assertTrue(weekly.getPeriodStart() <= today && today < weekly.getPeriodEnd());
            start.add(Calendar.DATE, 7);
            assertEquals(start.getTimeInMillis(), weekly.getPeriodEnd());
        }
        // A 7-day cycle begun ten days ago: start at today - 3 days, end one millisecond before
        // the next start at today + 4 days.
        PlanPeriod fixed = new PlanPeriod(7, 2, today - 10 * DAY);
        assertEquals(today - 3 * DAY, fixed.getPeriodStart());
        assertEquals(today + 4 * DAY - 1, fixed.getPeriodEnd());
        assertEquals(today, new PlanPeriod(7, 2, today + 5 * DAY).getPeriodStart());
    }

    @Test
    public void monthlyRenewalOnTheMonthsLastDayStartsThatDay() {
        // CALLS_REAL_METHODS keeps the other Calendar statics real; each getInstance call builds a
        // fresh calendar so one caller's changes don't leak into the next.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            clock.when(Calendar::getInstance)
                    .thenAnswer(call -> new GregorianCalendar(2027, Calendar.APRIL, 30, 15, 0));
            // Renewal day 31 in a 30-day month: the period starts at midnight of the 30th, the
            // month's last day, and ends on the 31st of the next month.
            PlanPeriod monthly = new PlanPeriod(31, 0, 0);
            assertEquals(new GregorianCalendar(2027, Calendar.APRIL, 30).getTimeInMillis(),
                    monthly.getPeriodStart());
            assertEquals(new GregorianCalendar(2027, Calendar.MAY, 31).getTimeInMillis(),
                    monthly.getPeriodEnd());
        }
    }
}
