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
      // pos is the list index: the weekly rows are days 0 (Sunday) to 6, the monthly and fixed
      // rows "1" to "31" are days 1 to 31.
      activity.prefs.saveInt("start_day", (activity.prefs.getPlanCycle() == 1) ? pos : pos + 1);
      activity.startDayView.setText(activity.dayNames[pos]);
      dialog.dismiss();
    }
    
}
