/*
 * When the dialog is confirmed, calls resetDatabase on a new PlanDatabase and closes it, zeroes
 * the data, SMS and ct counters in the default shared preferences, and stores the current mobile
 * byte totals. It then constructs a DataImporter. Cancelling the dialog leaves everything as it
 * was.
 */
package it.brivivik.planmonitorace.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import it.brivivik.planmonitorace.DataImporter;
import it.brivivik.planmonitorace.PlanDatabase;

public class ImportDataPreference extends DialogPreference {
    /**
     * Kept from the constructor because onDialogClosed needs it for the database, the preferences
     * and the importer.
     */
    private Context context;

    public ImportDataPreference(Context context, AttributeSet attrs) {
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
            // The baselines get the live TrafficStats mobile totals, not zero; on devices without
            // support these calls return -1.
            spe.putLong("c_data_previn", TrafficStats.getMobileRxBytes());
            spe.putLong("c_data_prevout", TrafficStats.getMobileTxBytes());

            // commit writes synchronously, so the zeroed values are stored before DataImporter is
            // created.
            spe.commit();
            //import data
            new DataImporter(context);

        }
    }
}
