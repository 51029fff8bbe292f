package it.brivivik.planmonitorace;

import android.content.Intent;

/*
 * Runs DataUsageUpdater periodically
 * and notifies the UI.
 * Repeat every 15 minutes.
 */
class PeriodicUpdateTask implements Runnable {
	
	final MonitorService service;
	
	PeriodicUpdateTask(MonitorService theService) {
		service = theService;
	}
  @Override
  public void run() {
  	new DataUsageUpdater(service.getApplicationContext());
  	PlanUsage prefs = new PlanUsage(service.getApplicationContext());
		if (prefs.loadBoolean("limitsNotifications", false)) { // if notifications are active...
		service.checkDataThreshold(prefs.getDataPercent(), prefs.loadInt("nsData", 0));
		}
		// if the stored data day has passed,
		// recalculate the usage:
		long prevDataDay = prefs.loadLong("prev_data_day", 0L);
		// Once prev_data_day is in the past, or was never saved (0), usage is recalculated.
		if (prevDataDay < System.currentTimeMillis()) {
			service.recalculateUsage();
		}
  	// Aggiorna l'UI inviando un intent:
  	Intent intent = new Intent("it.brivivik.planmonitorace.UPDATE");
  	service.sendBroadcast(intent);
  	if (service.handler != null) {
  		// Waits until the next 15-minute boundary of epoch time. Example: 7.5 min past a boundary
  		// gives a 7.5-min delay. Rescheduling stops once service.handler is null.
  		service.handler.postDelayed(this, 900000L-(System.currentTimeMillis()%900000L));
  	}
  }

}
