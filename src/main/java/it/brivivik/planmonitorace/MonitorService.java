/*
 * Long-running monitor. The first start registers the call log and SMS observers and builds a
 * PeriodicUpdateTask, and every start runs that task at once. All of them share one main-thread
 * Handler, so observer callbacks and the task run on the main thread one after another. It also
 * rebuilds the period counters from the stored history. It raises one notification per resource as
 * remaining minutes, SMS or data reach 30% and then 15%.
 */
package it.brivivik.planmonitorace;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Calendar;

/*
 * Servizio di monitoraggio: registra gli observer delle telefonate
 * e degli sms ed esegue il PeriodicUpdateTask ogni 15 minuti.
 */
public class MonitorService extends Service {

	Handler handler;
	private CallLogObserver callObserver;
	private SmsObserver smsObserver;
	private PeriodicUpdateTask updateTask;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on every startService, but handler is null only on the first start
		// after creation, so the observers are registered once.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
			callObserver = new CallLogObserver(this, handler);
			smsObserver = new SmsObserver(this, handler);
			getContentResolver().registerContentObserver(Uri.parse("content://call_log/calls"), true, callObserver);
			getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
			updateTask = new PeriodicUpdateTask(this);
		}
		// a new start runs the task now; it posts itself again:
		handler.removeCallbacks(updateTask);
		updateTask.run();
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			getContentResolver().unregisterContentObserver(callObserver);
			getContentResolver().unregisterContentObserver(smsObserver);
			handler.removeCallbacks(updateTask);
			// Marks the service as stopped; a later start builds everything again.
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Rebuilds the counters of the current period from the stored history, and sets the next
	 * recalculation at the next midnight.
	 */
	void recalculateUsage() {
		PlanUsage prefs = new PlanUsage(getApplicationContext());
		PlanPeriod period = new PlanPeriod(prefs.getStartDay(), prefs.getPlanCycle(), prefs.getStartDate());
		long start = period.getPeriodStart();
		long end = period.getPeriodEnd();
		PlanDatabase planDB = new PlanDatabase(getApplicationContext());
		// Overwrites rather than adds, so whatever was counted before is replaced by the sums of
		// the stored rows between start and end.
		prefs.saveLong("ct_in", planDB.sumCallDuration(start, end, 1));
		prefs.saveLong("ct_out", planDB.sumCallDuration(start, end, 2));
		prefs.saveInt("sms_in", planDB.sumSmsCount(start, end, 1));
		prefs.saveInt("sms_out", planDB.sumSmsCount(start, end, 2));
		long dataIn = planDB.sumDataIn(start, end);
		long dataOut = planDB.sumDataOut(start, end);
		planDB.close();
		prefs.saveLong("c_data_in", dataIn);
		prefs.saveLong("c_data_out", dataOut);
		prefs.saveLong("c_data", dataIn + dataOut);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(period.todayMillis());
		c.add(Calendar.DATE, 1);
		// Example: todayMillis, today's midnight, plus one date is tomorrow's midnight, which
		// MonitorServiceTest reads back.
		prefs.saveLong("prev_data_day", c.getTimeInMillis());
	}

	/**
	 * The key stores the last level told; the string id is both the notification's text and its
	 * id.
	 */
	void checkCallsThreshold(int percentRemaining, int notified) {
		checkThreshold(percentRemaining, notified, "nsCall", R.string.minutes);
	}

	void checkSmsThreshold(int percentRemaining, int notified) {
		checkThreshold(percentRemaining, notified, "nsSms", R.string.sms);
	}

	void checkDataThreshold(int percentRemaining, int notified) {
		checkThreshold(percentRemaining, notified, "nsData", R.string.data);
	}

	/**
	 * Level 2 at 15% or less remaining, 1 at 30% or less, as ChartBitmapFactory's colours. A
	 * level above the notified one is told once; a lower one (after a reset or a new period) is
	 * stored so that the next rise is told again.
	 */
	private void checkThreshold(int percentRemaining, int notified, String key, int what) {
		// Examples: 31% gives 0, 30% and 20% give 1, 15% and 0% give 2.
		int level = (percentRemaining <= 15) ? 2 : ((percentRemaining <= 30) ? 1 : 0);
		if (level > notified) {
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.stat_sys_warning)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.limit_near, getString(what), percentRemaining))
					.build();
			// one notification for each of minutes, SMS and data, replaced at the next level:
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(what, notification);
		}
		// Example: with 1 told, 100% stores 0 without a notification, so a later 25% is told
		// again.
		if (level != notified) {
			new PlanUsage(getApplicationContext()).saveInt(key, level);
		}
	}

}
