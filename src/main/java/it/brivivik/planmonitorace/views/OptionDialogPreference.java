/*
 * Performs the same confirmed-dialog reset as the import preference: it calls resetDatabase on a
 * new PlanDatabase, closes it, zeroes the data, SMS and ct counters, and records the current
 * mobile byte totals, but it imports nothing afterwards. A negative result changes nothing.
 */
package it.brivivik.planmonitorace.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import it.brivivik.planmonitorace.PlanDatabase;

public class OptionDialogPreference extends DialogPreference {
    /**
     * Held for the database and preference calls made when the dialog closes.
     */
    private Context context;

    public OptionDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            //reset db
            PlanDatabase dbResetter = new PlanDatabase(context);

            dbResetter.resetDatabase(context);
            dbResetter.close();
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(context);


            SharedPreferences.Editor spe = pref.edit();
            spe.putLong("c_data_in", 0L);
            spe.putLong("c_data_out", 0L);

            spe.putInt("sms_in", 0);
            spe.putInt("sms_out", 0);

            spe.putLong("ct_in", 0L);
            spe.putLong("ct_out", 0L);

            spe.putLong("c_data", 0L);
            // The baselines take the live TrafficStats mobile receive and transmit totals rather
            // than zero.
            spe.putLong("c_data_previn", TrafficStats.getMobileRxBytes());
            spe.putLong("c_data_prevout", TrafficStats.getMobileTxBytes());

            // None of the edits is stored until this commit, which writes them synchronously.
            spe.commit();
        }
    }
}
