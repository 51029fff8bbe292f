package it.brivivik.planmonitorace;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

/*
 * Intercetta la registrazione di una nuova telefonata.
 */
public class CallLogObserver extends ContentObserver {
	
	final MonitorService service;
	
	public CallLogObserver(MonitorService theService, Handler handler) {
		super(handler);
		service = theService;
	}
	
	@Override
	public boolean deliverSelfNotifications() {
		// Changes this observer triggers itself are not delivered to it.
		return false;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		PlanUsage prefs = new PlanUsage(service.getApplicationContext());

		Uri callUri = Uri.parse("content://call_log/calls");
		String[] columns = new String[] {
				CallLog.Calls._ID,
				CallLog.Calls.NUMBER,
				CallLog.Calls.DATE,
				CallLog.Calls.DURATION,
				CallLog.Calls.TYPE };
		
		// Only the newest entry (highest _ID) is read. If several calls arrive between
		// notifications, only the last one is recorded.
		Cursor callCursor = service.getContentResolver().query(callUri, columns,
				null, null, CallLog.Calls._ID + " DESC LIMIT 1");
		if (callCursor.getCount() > 0) {
			callCursor.moveToFirst();
			int callType = callCursor.getInt(4); // tipo di chiamata (1 entrata, 2 uscita)
			// id_call holds the last recorded _ID, so repeated notifications count an entry once.
			// Entries with duration 0 are skipped, and only types 1 and 2 update id_call.
			int lastCallId = prefs.loadInt("id_call", 0);
			// registra la chiamata solo se ha un nuovo id e una durata:
			if ( (lastCallId != callCursor.getInt(0)) &&
					(callCursor.getLong(3) > 0) ) {
				// Aggiornamento contatori:
				if (callType == 1) {
					// Chiamata in entrata:
					PlanDatabase planDB = new PlanDatabase(service.getApplicationContext());
					planDB.insertCall(callCursor.getLong(2),  // date
							callCursor.getString(1),  // number
							callCursor.getLong(3),  // duration
							callType );
					planDB.close();
					prefs.addLong("ct_in", callCursor.getLong(3) );
					prefs.addInt("cs_in", 1 );
					prefs.saveInt("id_call", callCursor.getInt(0) );
					Intent intent = new Intent("it.brivivik.planmonitorace.UPDATE");
					service.sendBroadcast(intent);
				} else if (callType == 2) {
					// Chiamata in uscita:
					PlanDatabase planDB = new PlanDatabase(service.getApplicationContext());
					planDB.insertCall(callCursor.getLong(2),  // date
							callCursor.getString(1),  // number
							callCursor.getLong(3),  // duration
							callType );
					planDB.close();
					prefs.addLong("ct_out", callCursor.getLong(3) );
					prefs.addInt("cs_out", 1 );
					prefs.saveInt("id_call", callCursor.getInt(0) );
					Intent intent = new Intent("it.brivivik.planmonitorace.UPDATE");
					service.sendBroadcast(intent);
				}
				// chiudi cursore:
				callCursor.close();
				// controlla se sono da inviare le notifiche:
				if (prefs.loadBoolean("limitsNotifications", false)) { // if notifications are active...
   				// Reached only for a new entry with a duration, so thresholds are not checked on
   				// other notifications.
   				service.checkCallsThreshold(prefs.getRemainingMinutesPercent(), prefs.loadInt("nsCall", 0));
				}
			}
		}
		// chiudi il cursore se non ancora chiuso:
		if (!callCursor.isClosed()) {
			// The branch above may already have closed the cursor.
			callCursor.close();
		}
		
	}

}
