package it.brivivik.planmonitorace;

import android.content.DialogInterface;
import android.content.Intent;

/*
 * Listener che apre l'activity del piano.
 */
class OpenPlanListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	OpenPlanListener(MainActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The setup dialog is shown on MainActivity first, then PlanActivity is started above it.
		activity.showSetupDialog();
		// apri activity relativa al piano:
		Intent i = new Intent(activity.getApplicationContext(), PlanActivity.class);
        activity.startActivity(i);
	}

}
