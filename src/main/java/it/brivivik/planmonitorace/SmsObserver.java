package it.brivivik.planmonitorace;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/*
 * Intercetta la registrazione di un nuovo SMS.
 */
public class SmsObserver extends ContentObserver {

	final MonitorService service;
	
	public SmsObserver(MonitorService theService, Handler handler) {
		super(handler);
		service = theService;
	}

  @Override
  public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		Uri smsUri = Uri.parse("content://sms");
		PlanUsage prefs = new PlanUsage(service.getApplicationContext());
		
		String [] projection = new String [] {
						"_id", "address", "date", "type", "body" };
		// Only the newest message by _id is read. Column indexes 0 to 4 follow the projection
		// order.
		Cursor smsCursor = service.getContentResolver().query(smsUri, projection,
	      null, null, "_id DESC LIMIT 1");
		// recupera l'ultimo sms:
		if (smsCursor.getCount() > 0) {
			smsCursor.moveToFirst(); // primo (e unico) sms
			// registra l'sms solo se ha un nuovo id:
			int lastSmsId = prefs.loadInt("id_sms", 0);
			// id_sms holds the last recorded _id, so repeated notifications count a message once.
			if (lastSmsId != smsCursor.getInt(0)) {
				// verifica che sia in entrata o in uscita:
				int smsType = smsCursor.getInt(3);
				if (smsType == 2) {
					// Sms in uscita:
					String contenuto = smsCursor.getString(4); // testo sms
					// Parts are estimated as length / 160 + 1. Example: 159 chars gives 1, 160
					// gives 2, and an empty body gives 1.
					int nSms = (contenuto.length() / 160) + 1;
					PlanDatabase planDB = new PlanDatabase(service.getApplicationContext());
					planDB.insertSms(smsCursor.getLong(2),  // date
							smsCursor.getString(1),  // number
							nSms,  // count
							smsType );
					planDB.close();
					prefs.addInt("sms_out", nSms );
					prefs.saveInt("id_sms", smsCursor.getInt(0) );
					Intent intent = new Intent("it.brivivik.planmonitorace.UPDATE");
					service.sendBroadcast(intent);
				} else if(smsType == 1) {
					// SMS Ricevuto:
					String contenuto = smsCursor.getString(4); // testo sms
					int nSms = (contenuto.length() / 160) + 1;
					PlanDatabase planDB = new PlanDatabase(service.getApplicationContext());
					planDB.insertSms(smsCursor.getLong(2),  // date
							smsCursor.getString(1),  // number
							nSms,  // count
							smsType );
					planDB.close();
					// provvede a contare in totale:
					prefs.addInt("sms_in", nSms );
					prefs.saveInt("id_sms", smsCursor.getInt(0) );
					Intent intent = new Intent("it.brivivik.planmonitorace.UPDATE");
					service.sendBroadcast(intent);
				}
			}
		}
		smsCursor.close();
		// controlla se sono da inviare le notifiche
		if (prefs.loadBoolean("limitsNotifications", false)) { // if notifications are active...
		// Unlike the call observer, thresholds are checked on every notification, even when
		// nothing new was recorded.
		service.checkSmsThreshold(prefs.getRemainingSmsPercent(), prefs.loadInt("nsSms", 0));
		}
  }

}
