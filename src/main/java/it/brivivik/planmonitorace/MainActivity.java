/*
 * Main screen. On create it shows the disclaimer until it is accepted, then the first-run info
 * dialog until the plan is set up, and otherwise starts MonitorService. While visible it redraws
 * the period, minutes, SMS and data figures and the daily charts from PlanUsage and PlanDatabase,
 * each time it resumes or an UPDATE broadcast arrives. Nothing is kept between redraws, so every
 * refresh reads the stored counters anew.
 */
package it.brivivik.planmonitorace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/*
 * Schermata principale: disclaimer, primo avvio e stato del piano.
 */
public class MainActivity extends Activity {

	/** true while the plan is not set up yet (first run). */
	boolean planActive;

	/**
	 * Registered only between onResume and onPause, so broadcasts sent while the screen is hidden
	 * are missed and onResume's own refresh makes up for them.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		planActive = new PlanUsage(this).isFirstRun();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Checks run in this order: the disclaimer first, the first-run info only after
		// acceptance, and the service starts here only once both are past; a missing key counts as
		// not accepted.
		if (preferences.getBoolean("isNotAccepted", true)) {
			DisclaimerClickListener listener = new DisclaimerClickListener(this, preferences);
			new AlertDialog.Builder(this).setTitle(R.string.disclaimer_title)
					.setMessage(R.string.disclaimer).setCancelable(false)
					.setPositiveButton(R.string.accept, listener)
					.setNegativeButton(R.string.refuse, listener).show();
		} else if (planActive) {
			showInfoDialog();
		} else {
			startService(new Intent(this, MonitorService.class));
		}
	}

	/**
	 * Not cancelable, so OK is the only way out; its OpenPlanListener leads on, as
	 * MainActivityTest shows, to the plan screen and showSetupDialog.
	 */
	void showInfoDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.info_title).setMessage(R.string.info)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new OpenPlanListener(this)).show();
	}

	/**
	 * Clearing first_run makes later launches skip the info dialog and go straight to starting the
	 * service; the service is started here too, so monitoring begins on the first run.
	 */
	void showSetupDialog() {
		new PlanUsage(this).saveBoolean("first_run", false);
		planActive = false;
		startService(new Intent(this, MonitorService.class));
		new AlertDialog.Builder(this).setMessage(R.string.setup_done)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(updateReceiver, new IntentFilter("it.brivivik.planmonitorace.UPDATE"));
		refresh();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_plan) {
			startActivity(new Intent(this, PlanActivity.class));
		} else if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Shows the plan's figures and daily charts for the current period.
	 */
	void refresh() {
		PlanUsage prefs = new PlanUsage(this);
		PlanPeriod period = new PlanPeriod(prefs.getStartDay(), prefs.getPlanCycle(), prefs.getStartDate());
		ChartBitmapFactory charts = new ChartBitmapFactory();
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

		showImage(R.id.periodChart, charts.createCircleBitmap(period.percentRemaining(), period.daysRemaining()));
		showText(R.id.period, getString(R.string.period, dateFormat.format(period.getPeriodStart()),
				dateFormat.format(period.getPeriodEnd())));

		showText(R.id.minutesLeft, getString(R.string.minutes_left, prefs.getRemainingMinutes()));
		showImage(R.id.minutesBar, charts.createBarBitmap(prefs.getRemainingMinutesPercent()));
		showText(R.id.minutesInOut, getString(R.string.minutes_in_out, prefs.getCallInMinutes(), prefs.getCallOutMinutes()));

		showText(R.id.smsLeft, getString(R.string.sms_left, prefs.getRemainingSms()));
		showImage(R.id.smsBar, charts.createBarBitmap(prefs.getRemainingSmsPercent()));
		showText(R.id.smsInOut, getString(R.string.sms_in_out, prefs.getSmsIn(), prefs.getSmsOut()));

		showText(R.id.dataLeft, getString(R.string.data_left, prefs.formatRemainingData(true), prefs.formatRemainingData(false)));
		showImage(R.id.dataBar, charts.createBarBitmap(prefs.getDataPercent()));
		showText(R.id.dataInOut, getString(R.string.data_in_out, prefs.getDataInText(), prefs.getDataOutText(), prefs.getDataText()));

		drawCharts(period);
	}

	/**
	 * One spot per day of the period, with the day's incoming and outgoing values.
	 */
	private void drawCharts(PlanPeriod period) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(period.getPeriodStart());
		// rounded, as a day may be an hour longer or shorter at a clock change:
		int days = Math.round((period.getPeriodEnd() - period.getPeriodStart()) / (24f * 3600f * 1000f));
		String[] labels = new String[days];
		long[][] values = new long[6][days]; // call in, call out, sms in, sms out, data in, data out
		// One shared maximum per chart, at index k / 2: 0 for calls, 1 for SMS, 2 for data, so
		// incoming and outgoing bars use the same scale.
		long[] maxValues = new long[3];
		PlanDatabase planDB = new PlanDatabase(this);
		for (int i = 0; i < days; i++) {
			long dayStart = day.getTimeInMillis();
			labels[i] = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
			// Stepping by calendar date keeps each slot from local midnight to local midnight even
			// when the day is 23 or 25 hours long.
			day.add(Calendar.DATE, 1);
			long dayEnd = day.getTimeInMillis();
			// Type 1 is incoming and 2 outgoing, as the importer stores them.
			values[0][i] = planDB.sumCallDuration(dayStart, dayEnd, 1);
			values[1][i] = planDB.sumCallDuration(dayStart, dayEnd, 2);
			values[2][i] = planDB.sumSmsCount(dayStart, dayEnd, 1);
			values[3][i] = planDB.sumSmsCount(dayStart, dayEnd, 2);
			values[4][i] = planDB.sumDataIn(dayStart, dayEnd);
			values[5][i] = planDB.sumDataOut(dayStart, dayEnd);
			// Example: k = 3 is outgoing SMS and feeds maxValues[1].
			for (int k = 0; k < 6; k++)
				maxValues[k / 2] = Math.max(maxValues[k / 2], values[k][i]);
		}
		planDB.close();
		UsageChart chart = new UsageChart(this);
		showImage(R.id.callChart, chart.drawCallChart(maxValues[0], values[0], values[1], labels));
		showImage(R.id.smsChart, chart.drawSmsChart(maxValues[1], values[2], values[3], labels));
		showImage(R.id.dataChart, chart.drawDataChart(maxValues[2], values[4], values[5], labels));
	}

	private void showText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void showImage(int id, Bitmap bitmap) {
		((ImageView) findViewById(id)).setImageBitmap(bitmap);
	}

}
