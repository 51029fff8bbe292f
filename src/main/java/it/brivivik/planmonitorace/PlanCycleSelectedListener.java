/*
 * Handles a new choice in the plan-cycle list: position 2 relabels the day field with the days
 * text and shows the start-date picker, while any other position restores the start-day label and
 * hides the picker with GONE, so it takes no layout space.
 */
package it.brivivik.planmonitorace;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * Comportamento alla selezione di un altro cicli da menu:.
 */
class PlanCycleSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final PlanActivity activity;
	
	PlanCycleSelectedListener(PlanActivity theActivity) {
		activity = theActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		TextView dayLabel = (TextView) activity.findViewById(R.id.daylabel);
		LinearLayout datePickerLayout = (LinearLayout) activity.findViewById(R.id.dplayout);
		// mostra o nasconde selettore data iniziale:
		if (pos == 2) {
			dayLabel.setText(activity.getString(R.string.days));
			datePickerLayout.setVisibility(View.VISIBLE);
		} else {
			dayLabel.setText(activity.getString(R.string.startDay));
			datePickerLayout.setVisibility(View.GONE);
		}
		// The chosen index is stored under "plancicle" before the activity's refreshStartDay gets
		// the same index.
		activity.prefs.saveInt("plancicle", pos);
		activity.refreshStartDay(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nothing to do
	}

}
