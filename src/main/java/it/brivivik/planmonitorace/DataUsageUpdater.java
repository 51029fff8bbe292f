/*
 * Reads the phone's total mobile bytes received and sent and turns them into the bytes new since
 * the stored previous totals. It adds those to the in, out and combined counters and to today's
 * data row. The constructor does it all, one reading per object.
 */
package it.brivivik.planmonitorace;

import android.content.Context;
import android.net.TrafficStats;

/*
 * Counts the mobile data moved since the last reading,
 * in the counters and in today's row of the data table.
 */
class DataUsageUpdater {

	DataUsageUpdater(Context context) {
		PlanUsage prefs = new PlanUsage(context);
		long rxBytes = TrafficStats.getMobileRxBytes();
		long txBytes = TrafficStats.getMobileTxBytes();
		long dataIn = newBytes(rxBytes, prefs.loadLong("c_data_previn", 0));
		long dataOut = newBytes(txBytes, prefs.loadLong("c_data_prevout", 0));
		// Example: stored 1000 and 500 with totals 5000 and 800 give 4000 in and 300 out.
		if (dataIn + dataOut > 0) {
			prefs.addLong("c_data_in", dataIn);
			prefs.addLong("c_data_out", dataOut);
			prefs.addLong("c_data", dataIn + dataOut);
			PlanDatabase planDB = new PlanDatabase(context);
			planDB.addOrUpdateData(new PlanPeriod(prefs.getStartDay(), prefs.getPlanCycle(),
					prefs.getStartDate()).todayMillis(), dataIn, dataOut);
			planDB.close();
		}
		// Stored on every reading, even when nothing was new, so the next difference starts from
		// here.
		prefs.saveLong("c_data_previn", rxBytes);
		prefs.saveLong("c_data_prevout", txBytes);
	}

	/**
	 * -1 means the phone has no such counter; a total below the stored one means the counters
	 * began again at the phone's restart, so all of it is new.
	 */
	private static long newBytes(long total, long previous) {
		if (total < 0)
			return 0;
		return (total < previous) ? total : total - previous;
	}

}
