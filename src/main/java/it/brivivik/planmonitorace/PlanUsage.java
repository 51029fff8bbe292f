/*
 * Reads plan allowances and usage counters from the app's default SharedPreferences and turns them
 * into remaining amounts, remaining percentages and readable byte strings. The constructor caches
 * the data allowance in bytes through loadDataLimit. Every other query reads the preferences again
 * on each call. The data limit is only re-read when loadDataLimit runs. The save, load and add
 * helpers give other code access to single keys.
 */
package it.brivivik.planmonitorace;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;

/**
 * Plan usage logic
 */
public class PlanUsage {
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Data allowance in bytes. The remaining-data and data-percent methods use it.
	 */
	private long dataLimit;

	public PlanUsage(Context baseContext) {
		this.context = baseContext;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		loadDataLimit();
	}

	/**
	 * Load the transferred data limit, converting to bytes
	 */
	public void loadDataLimit() {
		// A unit of 0 means "f_data" holds gigabytes; any other unit means megabytes. The 1024L
		// factors force long arithmetic, so 5 GB gives 5,368,709,120 bytes without int overflow.
		if (this.prefs.getInt("f_dataunit", 0) == 0)
			this.dataLimit = this.prefs.getInt("f_data", 0) * 1024L * 1024L
					* 1024L;
		else
			this.dataLimit = this.prefs.getInt("f_data", 0) * 1024L * 1024L;
	}

	public boolean isFirstRun() {
		return this.prefs.getBoolean("first_run", true);
	}

	public int getStartDay() {
		return this.prefs.getInt("start_day", 1);
	}

	public int getPlanCycle() {
		return this.prefs.getInt("plancicle", 0);
	}

	public long getStartDate() {
		return this.prefs.getLong("start_date", 0);
	}

	/**
	 * Convert a value in bytes to the correct multiple
	 * 
	 * @param byteCount
	 *            Amount in bytes
	 * @return The converted value with the correct unit
	 */
	public String formatBytes(long byteCount) {
		double bytes;
		String[] dataUnits = { " Bt", " KB", " MB", " GB", " TB" };
		DecimalFormat formatter;
		int magnitude = 0;
		String value;
		formatter = new DecimalFormat("#.#");
		if (byteCount == 0) {
			return "0";
		} else {
			bytes = Math.abs(byteCount);
			// Divides by 1024 until the value is below 999, so at most three digits show. Example:
			// 1,500,000 bytes becomes 1464.8, then 1.43, so magnitude is 2 and the unit is " MB".
			while (bytes >= 999) {
				bytes = bytes / 1024.0;
				magnitude++;
			}
			// Values above 10 drop the decimal, so 1.43 prints "1.4 MB" and 14.6 prints "15 MB".
			if (bytes > 10)
				formatter = new DecimalFormat("#");
			// Math.abs already ran, so a negative input is printed by its size alone.
			value = formatter.format(Math.abs(bytes)) + dataUnits[magnitude];
		}
		return value;
	}

	/**
	 * Convert a value in bytes to the correct multiple
	 * 
	 * @param byteCount
	 *            Amount in bytes
	 * @param wantValue
	 *            true to get the converted value, false to get its unit
	 * @return The converted value or its unit
	 */
	public String formatValueOrUnit(long byteCount, boolean wantValue) {
		double bytes;
		String[] dataUnits = { " Bt", " KB", " MB", " GB", " TB" };
		DecimalFormat formatter;
		int magnitude = 0;
		String value;
		formatter = new DecimalFormat("#.#");
		// Scaling runs before the zero check, so asking for the unit of 0 still returns " Bt".
		bytes = Math.abs(byteCount);
		while (bytes >= 999) {
			bytes = bytes / 1024.0;
			magnitude++;
		}
		if (bytes > 10)
			formatter = new DecimalFormat("#");
		if (wantValue) {
			if (byteCount == 0) {
				return "0";
			} else {
				value = formatter.format(bytes);
			}
		} else {
			value = dataUnits[magnitude];
		}
		return value;
	}

	/**
	 * Return the remaining minutes
	 * 
	 * @return The remaining minutes
	 */
	public long getRemainingMinutes() {
		// counting TX+RX minutes?
		if (this.prefs.getBoolean("b_call_in", false))
			return this.prefs.getInt("f_min", 0)
					- (this.prefs.getLong("ct_in", 0) + this.prefs.getLong(
							"ct_out", 0)) / 60;

		// When "b_call_in" is false, only outgoing seconds count. Integer division floors them, so
		// 119 s counts as 1 minute.
		return this.prefs.getInt("f_min", 0)
				- this.prefs.getLong("ct_out", 0) / 60;
	}

	public long getCallInMinutes() {
		return this.prefs.getLong("ct_in", 0) / 60;
	}

	public long getCallOutMinutes() {
		return this.prefs.getLong("ct_out", 0) / 60;
	}

	/**
	 * Return the remaining minutes percent
	 * 
	 * @return The remaining minutes percent
	 */
	public int getRemainingMinutesPercent() {
		// Whether incoming seconds count depends on "b_call_in", as in getRemainingMinutes.
		if (this.prefs.getBoolean("b_call_in", false))
			return percentOf((this.prefs.getInt("f_min", 0)),
					(this.prefs.getLong("ct_in", 0) + this.prefs.getLong(
							"ct_out", 0)) / 60);

		return percentOf((this.prefs.getInt("f_min", 0)),
				(this.prefs.getLong("ct_out", 0) / 60));
	}

	/**
	 * Return the remaining Sms count
	 * 
	 * @return The remaining Sms count
	 */
	public int getRemainingSms() {
		// "b_sms_in" decides whether received messages also reduce the SMS allowance.
		if (this.prefs.getBoolean("b_sms_in", false))
			return this.prefs.getInt("f_sms", 0)
					- (this.prefs.getInt("sms_in", 0) + this.prefs.getInt(
							"sms_out", 0));

		return this.prefs.getInt("f_sms", 0)
				- this.prefs.getInt("sms_out", 0);
	}

	public int getSmsOut() {
		return this.prefs.getInt("sms_out", 0);
	}

	public int getSmsIn() {
		return this.prefs.getInt("sms_in", 0);
	}

	/**
	 * Return the remaining Sms percent
	 * 
	 * @return The remaining Sms percent
	 */
	public int getRemainingSmsPercent() {
		if (this.prefs.getBoolean("b_sms_in", false))
			return percentOf(this.prefs.getInt("f_sms", 0), this.prefs.getInt(
					"sms_in", 0) + this.prefs.getInt("sms_out", 0));

		return percentOf(this.prefs.getInt("f_sms", 0),
				this.prefs.getInt("sms_out", 0));
	}

	public String getDataInText() {
		return formatBytes(this.prefs.getLong("c_data_in", 0));
	}

	public String getDataOutText() {
		return formatBytes(this.prefs.getLong("c_data_out", 0));
	}

	public String getDataText() {
		return formatBytes(this.prefs.getLong("c_data", 0));
	}

	public String getRemainingDataText() {
		// Becomes negative once usage passes the limit.
		return formatBytes(this.dataLimit - this.prefs.getLong("c_data", 0));
	}

	public String formatRemainingData(boolean wantValue) {
		return formatValueOrUnit(this.dataLimit - this.prefs.getLong("c_data", 0), wantValue);
	}

	public int getDataPercent() {
		return percentOf(this.dataLimit, this.prefs.getLong("c_data", 0));
	}

	/**
	 * Returns the share of base that is left, not the share used. Example: base 200 and divisor 50
	 * give hundredth 2 and percent 25, so the result is 75. Zero usage returns 100 even when base
	 * is 0. A non-positive base or usage returns 0. Usage over base goes negative: 250 of 200
	 * gives -25.
	 */
	public int percentOf(long base, long divisor) {
		float percent = 0;
		if (divisor == 0)
			return 100;
		else {
			if (base > 0 && divisor > 0) {
				float hundredth = base / 100f;
				percent = divisor / hundredth;
				return (int) (100 - percent);
			} else {
				return 0;
			}
		}
	}

	public void saveInt(String key, int value) {
		SharedPreferences.Editor settings = this.prefs.edit();
		settings.putInt(key, value);
		// commit writes synchronously before returning.
		settings.commit();
	}

	public void saveLong(String key, long value) {
		SharedPreferences.Editor settings = this.prefs.edit();
		settings.putLong(key, value);
		settings.commit();
	}

	public void saveBoolean(String key, Boolean value) {
		SharedPreferences.Editor settings = this.prefs.edit();
		settings.putBoolean(key, value);
		settings.commit();
	}

	public void addLong(String key, long increment) {
		// A missing key counts as 0, so the first add stores the increment itself.
		long currentValue = loadLong(key, 0);

		saveLong(key, currentValue + increment);
	}

	public void addInt(String key, int increment) {
		int currentValue = loadInt(key, 0);

		saveInt(key, currentValue + increment);
	}

	public int loadInt(String key, int defaultValue) {
		return this.prefs.getInt(key, defaultValue);
	}

	public long loadLong(String key, long defaultValue) {
		return this.prefs.getLong(key, defaultValue);
	}

	public Boolean loadBoolean(String key, Boolean defaultValue) {
		return this.prefs.getBoolean(key, defaultValue);
	}
}
