/*
 * Handles the date picked for the custom period: rebuilds the activity's PlanPeriod with that date
 * as anchor, shows the resulting period start on the change-date button and stores it as
 * "start_date".
 */
package it.brivivik.planmonitorace;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;

/**
 * Start date set listener per la data
 * di inizio del periodo personalizzato.
 */
public class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
  
  final PlanActivity activity;

  public StartDateSetListener(PlanActivity theActivity) {
    activity = theActivity;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    TextView startDate = (TextView) activity.findViewById(R.id.btnChangeDate);
    // The picker's zero-based month goes straight into Calendar.MONTH; for cycle 2 the anchor is
    // rolled to the latest renewal not after today, and a future date becomes today.
    activity.period = new PlanPeriod(activity.prefs.getStartDay(),
      activity.prefs.getPlanCycle(),
      activity.period.dateMillis(day, month, year));
    long beginDate = activity.period.getPeriodStart();
    startDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM)
      .format(beginDate));
    activity.prefs.saveLong("start_date", beginDate);
  }

}
