package it.brivivik.planmonitorace;

import android.view.View;
import android.widget.AdapterView;

/*
 * Comportamento alla selezione di un'altra unità dati da menu.
 */
class DataUnitSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final PlanActivity activity;
	
	DataUnitSelectedListener(PlanActivity theActivity) {
		activity = theActivity;
	}

	/**
	 * pos is saved unchanged, so the order of the unit list defines what f_dataunit means.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// salva l'unità dati selezionata:
		activity.prefs.saveInt("f_dataunit", pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nothing to do
	}

}
