/*
 * Reads the phone's call log and SMS store for the current plan period. Each answered incoming or
 * outgoing call and each received or sent message goes into PlanDatabase and is added to the
 * PlanUsage counters. It then broadcasts UPDATE so open screens redraw. All the work happens in
 * the constructor, so creating the object runs one import, and the counters are added to, not
 * reset.
 */
package it.brivivik.planmonitorace;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/*
 * Importa dal registro chiamate e dagli sms del telefono
 * le voci del periodo corrente, contandole come fanno gli observer.
 */
public class DataImporter {

	public DataImporter(Context context) {
		PlanUsage prefs = new PlanUsage(context);
		PlanPeriod period = new PlanPeriod(prefs.getStartDay(), prefs.getPlanCycle(), prefs.getStartDate());
		String[] range = new String[] {
				String.valueOf(period.getPeriodStart()), String.valueOf(period.getPeriodEnd()) };
		PlanDatabase planDB = new PlanDatabase(context);

		// oldest first, so the last _id read is the newest:
		Cursor callCursor = context.getContentResolver().query(Uri.parse("content://call_log/calls"),
				new String[] { "_id", "number", "date", "duration", "type" },
				"date >= ? AND date < ?", range, "_id");
		while (callCursor.moveToNext()) {
			int callType = callCursor.getInt(4);
			long duration = callCursor.getLong(3);
			// Type 1 is incoming and 2 outgoing in the call log; other types and zero-length calls
			// are neither stored nor counted.
			if ((callType == 1 || callType == 2) && duration > 0) {
				planDB.insertCall(callCursor.getLong(2), callCursor.getString(1), duration, callType);
				prefs.addLong((callType == 1) ? "ct_in" : "ct_out", duration);
				prefs.addInt((callType == 1) ? "cs_in" : "cs_out", 1);
			}
			// Saved for every row read, counted or not, so after the loop id_call holds the
			// highest _id in the period; an empty range leaves it as it was.
			prefs.saveInt("id_call", callCursor.getInt(0));
		}
		callCursor.close();

		Cursor smsCursor = context.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "_id", "address", "date", "type", "body" },
				"date >= ? AND date < ?", range, "_id");
		while (smsCursor.moveToNext()) {
			int smsType = smsCursor.getInt(3);
			if (smsType == 1 || smsType == 2) {
				// One part per started 160 characters: a 159-character body gives 1, while 160 or
				// 200 give 2.
				int nSms = (smsCursor.getString(4).length() / 160) + 1;
				planDB.insertSms(smsCursor.getLong(2), smsCursor.getString(1), nSms, smsType);
				prefs.addInt((smsType == 1) ? "sms_in" : "sms_out", nSms);
			}
			prefs.saveInt("id_sms", smsCursor.getInt(0));
		}
		smsCursor.close();
		planDB.close();

		context.sendBroadcast(new Intent("it.brivivik.planmonitorace.UPDATE"));
	}

}
