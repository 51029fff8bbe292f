package it.brivivik.planmonitorace;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/*
 * Listener del popup del disclaimer.
 */
class DisclaimerClickListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	final SharedPreferences preferences;
	
	DisclaimerClickListener(MainActivity theActivity, SharedPreferences thePreferences) {
		activity = theActivity;
		preferences = thePreferences;
	}
	
  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Only the positive and negative buttons act, and any other id is ignored.
    switch (id) {
    case DialogInterface.BUTTON_POSITIVE: // utente accetta
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("isNotAccepted", false);
      // commit writes synchronously, so the flag is stored before the info dialog opens.
      editor.commit();
      // se aveva scelto in precedenza
			// di attivare piano, ora procedi:
			if (activity.planActive) {
				activity.showInfoDialog();
			}
      break;
    case DialogInterface.BUTTON_NEGATIVE: // utente rifiuta
      // Refusing stores nothing, so the disclaimer is asked again next time.
      activity.finish(); // esce
      break;
    }
  }
	
}
