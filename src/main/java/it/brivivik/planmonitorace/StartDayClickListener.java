package it.brivivik.planmonitorace;

import android.content.DialogInterface;

/**
 * On click listener per modifica giorno di rinnovo piano.
 */
public class StartDayClickListener implements DialogInterface.OnClickListener {
  
  final PlanActivity activity;
  
    public StartDayClickListener(PlanActivity theActivity) {
      activity = theActivity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int pos) {
      // pos is the list index, so dayNames must keep the same order as the dialog's list.
      activity.prefs.saveInt("start_day", pos);
      activity.startDayView.setText(activity.dayNames[pos]);
      dialog.dismiss();
    }
    
}
