package it.brivivik.planmonitorace;

import java.util.Calendar;

/**
 * Logica correlata alla gestione del periodo
 * del piano telefonico in base al giorno di rinnovo
 * (calcolo data di inizio periodo, data fine, gg rimanenti-).
 * Il giorno di rinnovo e' fornito attraverso il costruttore.
 */
public class PlanPeriod {

  /**
   * periodStart and periodEnd are epoch milliseconds. Both stay 0 when cycle is not 0, 1 or 2.
   */
  private long periodStart, periodEnd;
  private int startDay;
  // inizio ciclo personalizzato:
  private long anchorMillis;

  /**
   * cycle 0 renews monthly on day `day`. cycle 1 renews weekly, with `day` as a weekday offset.
   * cycle 2 renews every `day` days counted from anchorDate. An anchorDate of 0 means today at
   * midnight.
   */
  public PlanPeriod(int day, int cycle, long anchorDate) {
    // all'avvio datapriore: by default può essere la data attuale:
    periodStart = periodEnd = 0;
    startDay = day;
    anchorMillis = (anchorDate == 0) ? todayMillis() : anchorDate;
    if (cycle == 0) {
      setMonthlyPeriod();
    } else if (cycle == 1) {
      setWeeklyPeriod();
    } else if (cycle == 2) {
      setFixedPeriod();
    }
  }

  // ritorna la data di oggi alle 00:00, in ms:
  public long todayMillis() {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }
  
  public long getPeriodStart() {
    return periodStart;
  }
  
  public long getPeriodEnd() {
    return periodEnd;
  }

  public long dateMillis (int day, int month, int year) {
  Calendar c = Calendar.getInstance();
    c.set(Calendar.DAY_OF_MONTH, day);
    c.set(Calendar.MONTH, month);
    c.set(Calendar.YEAR, year);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  // Shift start date to the last renewal not after today:
  public long rollForward() {
    long today = todayMillis();
    long newAnchor = anchorMillis;
    // One cycle is startDay days in ms. The cast to long comes first because 30 days is
    // 2,592,000,000 ms, which is above the int range.
    long cycleLength = (long) startDay * 24 * 3600 * 1000;
    // Se l'anchordate è minore di oggi,
    // calcola l'ultimo rinnovo a partire da anchor:
    if (newAnchor < today) {
      // Steps from the anchor in whole cycles, so newAnchor ends on the last step not after today.
      // Example: anchor 10 days ago with a 7-day cycle gives anchor + 7, which is 3 days ago.
      for (long next = anchorMillis; next <= today; next += cycleLength) {
        newAnchor = next;
      }
      today = newAnchor;
    }
    // An anchor that is today or in the future is replaced by today at midnight.
    anchorMillis = today;
    return anchorMillis;
  }
  
  // giorni rimanenti del periodo:
  public int daysRemaining() {
    // calcola in giorni la differenza:
    return (int) ((periodEnd - System.currentTimeMillis()) / (24L * 3600L * 1000L));
  }
  
  // % periodo rimanente:
  public int percentRemaining() {
    long msRemaining = periodEnd - System.currentTimeMillis();
    // Remaining ms divided by one hundredth of the period length. Example: 7.5 days left of 30
    // gives 25. Once periodEnd has passed the result is 0.
    return (msRemaining > 0) ? (int) (msRemaining / ((periodEnd - periodStart) / 100f)) : 0;
  }
 
  /**
   * The period runs from the renewal day to the next one. A startDay beyond the month's length is
   * clamped to the month's last day.
   */
  public void setMonthlyPeriod() {
    Calendar c = Calendar.getInstance();    
    int maxDays = c.getActualMaximum(Calendar.DATE);
    int todayDate = c.get(Calendar.DATE);
    // azzera ore e minuti:
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    // Trova il primo e l'ultimo giorno del periodo:
    if (Math.min(startDay, maxDays) > todayDate) {
      // DD può essere più avanti o più indietro:
      if (startDay >= maxDays) {
        // Ultimo/i giorno/i del mese:
        c.set(Calendar.DATE, maxDays);
        // startDay has not come yet this month and is past its end, so the period ends on the last
        // day of this month.
        periodEnd = c.getTimeInMillis();
        c.add(Calendar.MONTH, -1);
        // startDay non può superare
        // il massimo di giorni del mese precedente:
        int previousMaxDays = c.getActualMaximum(Calendar.DATE);
        // The start is clamped again for the previous month's length. Example: startDay 31 in
        // March gives a start of Feb 28 or 29.
        if (startDay >= previousMaxDays) {
          c.set(Calendar.DATE, previousMaxDays);
        } else {
          c.set(Calendar.DATE, startDay);
        }
        periodStart = c.getTimeInMillis();
      } else {
        // Giorno i del mese:
        c.set(Calendar.DATE, startDay);
        // Example: today the 10th, startDay 20. The period runs from the 20th of last month to the
        // 20th of this month.
        periodEnd = c.getTimeInMillis();
        c.add(Calendar.MONTH, -1);
        periodStart = c.getTimeInMillis();
      }
    } else {
      // startDay è tra 1 e oggi:
      if (startDay >= maxDays) {
        // Ultimo giorno del mese:
        c.set(Calendar.DATE, maxDays);
        // Reached only when today is the month's last day and startDay is clamped to it, so the
        // period runs from today to startDay next month, clamped to that month's length.
        periodStart = c.getTimeInMillis();
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DATE, Math.min(startDay, c.getActualMaximum(Calendar.DATE)));
        periodEnd = c.getTimeInMillis();
      } else {
        // Giorno i del mese:
        c.set(Calendar.DATE, startDay);
        // startDay is already past or is today, so the period runs from it to the same day next
        // month.
        periodStart = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        periodEnd = c.getTimeInMillis();
      }
    }
  }
  
  public void setWeeklyPeriod() {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    long currentDay = c.getTimeInMillis();
    // Imposta il giorno di rinnovo della settimana:
    c.set(Calendar.DAY_OF_WEEK, startDay + 1);
    if (c.getTimeInMillis() > currentDay)
      c.add(Calendar.DATE, -7);
    // Date inizio e fine del periodo:
    periodStart = c.getTimeInMillis();
    c.add(Calendar.DATE, 7);
    periodEnd = c.getTimeInMillis();
  }
  
  private void setFixedPeriod() {
    // Must run first so that anchorMillis is the latest renewal not after today.
    rollForward(); // sincronizza startDate
    // inizio periodo sarà dalle ore 0:
    periodStart = anchorMillis;
    // The end is 1 ms before the next cycle starts. Example: 30 days gives anchor + 2,591,999,999.
    periodEnd = anchorMillis + ((long) startDay * 24 * 3600 * 1000) - 1;
  }

}
