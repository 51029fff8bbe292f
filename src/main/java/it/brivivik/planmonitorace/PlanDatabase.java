/*
 * Keeps the history of calls, SMS and data traffic in the SQLite file plan.db. The constructor
 * opens a writable connection through PlanDbHelper, which builds the five tables when the file is
 * first created; callers then insert rows, read them back by time window, sum them, delete older
 * ones or drop and rebuild every table, and finally call close. Every method works on that one
 * connection, and the time column holds epoch milliseconds.
 */
package it.brivivik.planmonitorace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * Helper class for database calls.
 */
public class PlanDatabase {
	
  /**
   * PlanDbHelper reads the name, version and public table and column names to build the schema,
   * but writes _id, time, number and type as literals, so the private names here must keep
   * matching those literals.
   */
  final String databaseName = "plan.db";
  public final String callsTable = "calls";
  public final String durationColumn = "duration";
  private final String numberColumn = "number";
  public final String smsTable = "sms";
  public final String countColumn = "count";
  private final String secondNumberColumn = "number";
  public final String dataTable = "data";
  public final String dinColumn = "din";
  public final String doutColumn = "dout";
  private final String typeColumn = "type";
  private final String timeColumn = "time";
  private final String costsTable = "costs";
  private final String periodColumn = "period";
  private final String costColumn = "cost";
  private final String freeNumbersTable = "freenumbers";
  private final String freeNumberColumn = "number";
  private final String freeTypeColumn = "type";

  final int databaseVersion = 2;
  private SQLiteDatabase database;

  /**
   * Opening through the helper runs onCreate only when plan.db does not exist yet; the connection
   * stays open until close, so each short-lived instance, as the observers use them, has to be
   * closed.
   */
  public PlanDatabase(Context context) {
    // Creates or opens the database:
    database = new PlanDbHelper(this, context).getWritableDatabase();
  }
  
  public void close() {
    database.close();
  }

  /**
   * The four values are bound as parameters; CallLogObserver passes the call-log date in
   * milliseconds, the duration and type 1 for incoming or 2 for outgoing.
   */
  public void insertCall(long time, String number,
                         long duration, int type) {
    StringBuilder sql = new StringBuilder();
    sql.append("INSERT INTO ").append(callsTable);
    sql.append(" (");
    sql.append(timeColumn).append(", ");
    sql.append(numberColumn).append(", ");
    sql.append(durationColumn).append(", ");
    sql.append(typeColumn).append(" ");
    // valori passati come parametri:
    sql.append(" ) VALUES (?, ?, ?, ?)");
    database.execSQL(sql.toString(), new Object[] {time, number, duration, type});
  }
  
  /**
   * Same shape as insertCall; count is the number of 160-character parts SmsObserver computes, so
   * a 200-character text is stored as 2.
   */
  public void insertSms(long time, String number, int count, int type) {
    StringBuilder sql = new StringBuilder();
    sql.append("INSERT INTO ").append(smsTable);
    sql.append(" (");
    sql.append(timeColumn).append(", ");
    sql.append(numberColumn).append(", ");
    sql.append(countColumn).append(", ");
    sql.append(typeColumn).append(" ");
    // valori passati come parametri:
    sql.append(" ) VALUES (?, ?, ?, ?)");
    database.execSQL(sql.toString(), new Object[] {time, number, count, type});
  }

  // Inserimento record di traffico dati:
  public void insertData (long time, long dataIn, long dataOut) {
     // Values are spliced in as quoted text; being longs they hold only digits and a sign, and the
     // INTEGER columns store them back as integers.
     StringBuilder sql = new StringBuilder();
    sql.append("INSERT INTO ").append(dataTable);
    sql.append(" (");
    sql.append(timeColumn).append(", ");
    sql.append(dinColumn).append(", ");
    sql.append(doutColumn).append(" ");
    sql.append(" ) VALUES ('");
    sql.append(time).append("', '");
    sql.append(dataIn).append("', '");
    sql.append(dataOut).append("')");
    database.execSQL(sql.toString());
  }

  // Aggiunta o aggiornamento di record già esistenti (in questo caso,
  // somma i valori di nuovi da aggiungere):
  public void addOrUpdateData (long time, long dataIn, long dataOut) {
    // Merges traffic into the row whose time matches exactly: a stored row with din 100 and dout
    // 50 plus 20 and 5 becomes 120 and 55; with no such row it falls through to insertData.
    String[] projection = {timeColumn, dinColumn, doutColumn};
    String whereClause = timeColumn + " = " + time;
    // try to read row:
    Cursor cursor = database.query(dataTable,
                         projection, whereClause, null, null, null, null);
    cursor.moveToFirst();
    // update or insert row:
    if (cursor.getCount() > 0) {
      ContentValues args = new ContentValues();
      args.put(dinColumn, Long.valueOf(cursor.getLong(1) + dataIn).toString());
      args.put(doutColumn, Long.valueOf(cursor.getLong(2) + dataOut).toString());
      String where = timeColumn + " = " + time;
      database.update(dataTable, args, where, null);
    } else {
      insertData (time, dataIn, dataOut);
    }
    cursor.close();
  }
  
  /**
   * The window includes dateIn and excludes dateOut; columns come back as time, duration, number,
   * type, and the caller must close the cursor.
   */
  public Cursor queryCalls(long dateIn, long dateOut) {
    String[] columns = {timeColumn, durationColumn, numberColumn, typeColumn};
    String where = timeColumn + " >= " + dateIn + " AND " + timeColumn + " < " + dateOut;
    return database.query(callsTable, columns, where, null, null, null, null, null);
  }

  /**
   * Both bounds are exclusive, so a call stamped exactly at dateIn appears in queryCalls but not
   * in this sum. Type 0 adds no filter. An aggregate without GROUP BY always yields one row, whose
   * total_sum is NULL when nothing matches.
   */
  public long sumCallDuration (long dateIn, long dateOut, int type) {
    StringBuilder sql = new StringBuilder();
    sql.append("select sum(");
    sql.append(durationColumn).append(") as total_sum from ").append(callsTable);
    sql.append(" WHERE ").append(timeColumn).append(" > ").append(dateIn);
    sql.append(" AND ").append(timeColumn).append(" < ").append(dateOut);
    if (type != 0)
      sql.append(" AND ").append(typeColumn).append(" = ").append(type);
    Cursor cursor = database.rawQuery(sql.toString(), null);
    cursor.moveToFirst();
    long sum = (cursor.getCount() > 0) ? cursor.getLong(cursor.getColumnIndex("total_sum")) : 0;
    cursor.close();
    return sum;
  }

  public Cursor querySms(long dateIn, long dateOut) {
    String[] columns = {timeColumn, countColumn, numberColumn, typeColumn};
    String where = timeColumn + " >= " + dateIn + " AND " + timeColumn + " < " + dateOut;
    return database.query(smsTable, columns, where, null, null, null, null, null);
  }
 
  /**
   * Same rules as sumCallDuration over the count column; type 0 sums received and sent together.
   */
  public int sumSmsCount (long dateIn, long dateOut, int type) {
    StringBuilder sql = new StringBuilder();
    sql.append("select sum(");
    sql.append(countColumn).append(") as total_sum from ").append(smsTable);
    sql.append(" WHERE ").append(timeColumn).append(" > ").append(dateIn);
    sql.append(" AND ").append(timeColumn).append(" < ").append(dateOut);
    if (type != 0)
      sql.append(" AND ").append(typeColumn).append(" = ").append(type);
    Cursor cursor = database.rawQuery(sql.toString(), null);
    cursor.moveToFirst();
    int sum = (cursor.getCount() > 0) ? cursor.getInt(cursor.getColumnIndex("total_sum")) : 0;
    cursor.close();
    return sum;
  }
 
  public Cursor queryData(long dateIn, long dateOut) {
    String[] columns = {timeColumn, dinColumn, doutColumn};
    String where = timeColumn + " >= " + dateIn + " AND " + timeColumn + " < " + dateOut;
    return database.query(dataTable, columns, where, null, null, null, null, null);
  }

  /**
   * Unlike the call and SMS sums, the start bound is inclusive, matching queryData.
   */
  public long sumDataIn (long dateIn, long dateOut) {
    String sql = "select sum(" + dinColumn + ") as total_sum from " + dataTable;
    String where = " WHERE " + timeColumn + " >= " + dateIn + " AND " + timeColumn + " < " + dateOut;
    Cursor cursor = database.rawQuery(sql + where, null);
    cursor.moveToFirst();
    long sum = (cursor.getCount() > 0) ? cursor.getLong(cursor.getColumnIndex("total_sum")) : 0;
    cursor.close();
    return sum;
  }

  public long sumDataOut (long dateIn, long dateOut) {
    String sql = "select sum(" + doutColumn + ") as total_sum from " + dataTable;
    String where = " WHERE " + timeColumn + " >= " + dateIn + " AND " + timeColumn + " < " + dateOut;
    Cursor cursor = database.rawQuery(sql + where, null);
    cursor.moveToFirst();
    long sum = (cursor.getCount() > 0) ? cursor.getLong(cursor.getColumnIndex("total_sum")) : 0;
    cursor.close();
    return sum;
  }

  // Cancella i record precedenti alla data specificata:
  public void purgeBefore(long dateToPurge) {
    // One cutoff is bound to all three deletes; rows at exactly the cutoff stay, and freenumbers
    // and costs are not touched.
    String where = " WHERE " + timeColumn + " < ?";
    Object[] args = new Object[] {dateToPurge};
    database.execSQL("DELETE FROM " + callsTable + where, args);
    database.execSQL("DELETE FROM " + smsTable + where, args);
    database.execSQL("DELETE FROM " + dataTable + where, args);
  }
 
  // Cancella tutte le tabelle:
  public void resetDatabase(Context context) {
    // cancella tutte le tabelle
    database.execSQL("DROP TABLE IF EXISTS calls");
    database.execSQL("DROP TABLE IF EXISTS sms");
    database.execSQL("DROP TABLE IF EXISTS data");
    database.execSQL("DROP TABLE IF EXISTS freenumbers");
    database.execSQL("DROP TABLE IF EXISTS costs");
    // ricrea le tabelle
    PlanDbHelper planDbSQLHelper = new PlanDbHelper(this, context);
    // onCreate runs on this open connection; its CREATE TABLE statements lack IF NOT EXISTS, so
    // they succeed only because every table was dropped above.
    planDbSQLHelper.onCreate(database);
  }

}
