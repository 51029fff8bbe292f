package it.brivivik.planmonitorace;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLLite database helper per la realizzazione del
 * database contenente lo storico delle telefonate,
 * degli sms e del traffico dati.
 */
class PlanDbHelper extends SQLiteOpenHelper {
  
  /**
   * owner supplies the table and column names used by onCreate.
   */
  final PlanDatabase owner;
  
  PlanDbHelper(PlanDatabase theOwner, Context context) {
    // File name and version come from the owner. Raising the version calls onUpgrade, which
    // leaves the existing tables as they are.
    super(context, theOwner.databaseName, null, theOwner.databaseVersion);
    owner = theOwner;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Crea tutte le tabelle:
    // tabella telefonate:
    StringBuilder callsSql = new StringBuilder();
    callsSql.append("CREATE TABLE ").append(owner.callsTable);
    callsSql.append(" (");
    callsSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    // time holds epoch milliseconds, the unit every range query in PlanDatabase compares against.
    callsSql.append("time").append(" INTEGER, ");
    callsSql.append("number").append(" VARCHAR(25), ");
    callsSql.append(owner.durationColumn).append(" INTEGER, ");
    callsSql.append("type").append(" INTEGER ");
    callsSql.append(" );");
    db.execSQL(callsSql.toString());
    
    // tabella sms:
    StringBuilder smsSql = new StringBuilder();
    smsSql.append("CREATE TABLE ").append(owner.smsTable);
    smsSql.append(" (");
    smsSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    smsSql.append("time").append(" INTEGER, ");
    smsSql.append("number").append(" VARCHAR(25), ");
    smsSql.append(owner.countColumn).append(" INTEGER, ");
    smsSql.append("type").append(" INTEGER ");
    smsSql.append(" );");
    db.execSQL(smsSql.toString());

    // tabella traffico dati:
    StringBuilder dataSql = new StringBuilder();
    dataSql.append("CREATE TABLE ").append(owner.dataTable);
    dataSql.append(" (");
    dataSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    dataSql.append("time").append(" INTEGER, ");
    dataSql.append(owner.dinColumn).append(" INTEGER, ");
    dataSql.append(owner.doutColumn).append(" INTEGER ");
    dataSql.append(" );");
    db.execSQL(dataSql.toString());

    // Tabella numeri gratuiti:
    StringBuilder freeNumbersSql = new StringBuilder();
    // freenumbers and costs use literal names, and resetDatabase drops them by the same literals.
    freeNumbersSql.append("CREATE TABLE ").append("freenumbers");
    freeNumbersSql.append(" (");
    freeNumbersSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    freeNumbersSql.append("number").append(" VARCHAR(25), ");
    freeNumbersSql.append("type").append(" INTEGER ");
    freeNumbersSql.append(" );");
    db.execSQL(freeNumbersSql.toString());
  	
    // Tabella costi fonia e sms:
    StringBuilder costsSql = new StringBuilder();
    costsSql.append("CREATE TABLE ").append("costs");
    costsSql.append(" (");
    costsSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    costsSql.append("period").append(" INTEGER, ");
    costsSql.append("cost").append(" REAL ");
    costsSql.append(" );");
    db.execSQL(costsSql.toString());
  }
  
  /**
   * Since nothing happens here, a schema change under a new version never reaches an existing
   * database.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Nessuna azione in caso di aggiornamento.
  }

}
