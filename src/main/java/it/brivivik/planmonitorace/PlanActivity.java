/*
 * Plan settings screen. It fills the fields from PlanUsage on create, lets the start day be chosen
 * from a list and the start date from a date picker, and writes the typed limits back on every
 * pause. Saving ends by clearing prev_data_day and starting MonitorService, so the counters follow
 * the new plan.
 */
package it.brivivik.planmonitorace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/*
 * Impostazione del piano: soglie, unità dati, ciclo e giorno di rinnovo.
 */
public class PlanActivity extends Activity implements View.OnClickListener {

	PlanUsage prefs;
	PlanPeriod period;
	TextView startDayView;
	/**
	 * Rows of the start-day list, filled by refreshStartDay for the current cycle.
	 */
	String[] dayNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan);
		prefs = new PlanUsage(this);
		period = new PlanPeriod(prefs.getStartDay(), prefs.getPlanCycle(), prefs.getStartDate());

		((EditText) findViewById(R.id.minutes)).setText(String.valueOf(prefs.loadInt("f_min", 0)));
		((EditText) findViewById(R.id.sms)).setText(String.valueOf(prefs.loadInt("f_sms", 0)));
		((EditText) findViewById(R.id.data)).setText(String.valueOf(prefs.loadInt("f_data", 0)));
		((CheckBox) findViewById(R.id.callIn)).setChecked(prefs.loadBoolean("b_call_in", false));
		((CheckBox) findViewById(R.id.smsIn)).setChecked(prefs.loadBoolean("b_sms_in", false));

		Spinner dataUnit = (Spinner) findViewById(R.id.dataUnit);
		// The stored value is the spinner row, as is the cycle below.
		dataUnit.setSelection(prefs.loadInt("f_dataunit", 0));
		dataUnit.setOnItemSelectedListener(new DataUnitSelectedListener(this));

		startDayView = (TextView) findViewById(R.id.startDay);
		startDayView.setOnClickListener(this);
		TextView startDate = (TextView) findViewById(R.id.btnChangeDate);
		startDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(period.getPeriodStart()));
		startDate.setOnClickListener(this);

		Spinner cycleSpinner = (Spinner) findViewById(R.id.cycle);
		cycleSpinner.setSelection(prefs.getPlanCycle());
		cycleSpinner.setOnItemSelectedListener(new PlanCycleSelectedListener(this));
	}

	@Override
	public void onClick(View view) {
		// Any other click comes from the start-date view.
		if (view.getId() == R.id.startDay) {
			new AlertDialog.Builder(this).setTitle(((TextView) findViewById(R.id.daylabel)).getText())
					.setItems(dayNames, new StartDayClickListener(this)).show();
		} else {
			// The picker opens on the current period's first day.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(period.getPeriodStart());
			new DatePickerDialog(this, new StartDateSetListener(this), c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	/**
	 * Weekly days are 0 (Sunday) to 6, the rows of the weekday names; monthly days (of the month)
	 * and fixed ones (days in a cycle) are 1 to 31, the rows "1" to "31".
	 */
	void refreshStartDay(int planCycle) {
		int firstDay = (planCycle == 1) ? 0 : 1;
		if (planCycle == 1) {
			// getWeekdays has 8 entries with index 0 empty; Calendar.SUNDAY is 1 and SATURDAY 7,
			// so this keeps Sunday to Saturday as rows 0 to 6.
			dayNames = Arrays.copyOfRange(new DateFormatSymbols().getWeekdays(), Calendar.SUNDAY, Calendar.SATURDAY + 1);
		} else {
			dayNames = new String[31];
			for (int i = 0; i < dayNames.length; i++)
				dayNames[i] = String.valueOf(i + 1);
		}
		// Examples: monthly day 15 is row 14, shown as "15"; weekly day 3 is row 3. A day of 20 on
		// a weekly plan is out of range, so day 1 is stored and shown: Monday on a weekly plan,
		// "1" otherwise.
		int row = prefs.getStartDay() - firstDay;
		if (row < 0 || row >= dayNames.length) {
			prefs.saveInt("start_day", 1);
			row = 1 - firstDay;
		}
		startDayView.setText(dayNames[row]);
	}

	/**
	 * Stores the typed values; the new plan counts at once, as the restarted service recalculates.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		prefs.saveInt("f_min", readNumber(R.id.minutes));
		prefs.saveInt("f_sms", readNumber(R.id.sms));
		prefs.saveInt("f_data", readNumber(R.id.data));
		prefs.saveBoolean("b_call_in", ((CheckBox) findViewById(R.id.callIn)).isChecked());
		prefs.saveBoolean("b_sms_in", ((CheckBox) findViewById(R.id.smsIn)).isChecked());
		// Zero makes the service, started next, rebuild the counters under the new limits;
		// MonitorServiceTest's recalculation test starts from the same zero.
		prefs.saveLong("prev_data_day", 0L);
		startService(new Intent(this, MonitorService.class));
	}

	/**
	 * Empty, non-numeric or out-of-int-range text reads as 0: "" or "9999999999" give 0, and "120"
	 * gives 120.
	 */
	private int readNumber(int id) {
		try {
			return Integer.parseInt(((EditText) findViewById(id)).getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
