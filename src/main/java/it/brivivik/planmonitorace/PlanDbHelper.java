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
    // File name and version 2 are fixed here. Raising the version calls onUpgrade, which leaves
    // the existing tables as they are.
    super(context, "plan.db", null, 2);
    owner = theOwner;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Crea tutte le tabelle:
    // tabella telefonate:
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ").append(owner.callsTable);
    sql.append(" (");
    sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    // time holds epoch milliseconds, the unit every range query in PlanDatabase compares against.
    sql.append("time").append(" INTEGER, ");
    sql.append("number").append(" VARCHAR(25), ");
    sql.append(owner.durationColumn).append(" INTEGER, ");
    sql.append("type").append(" INTEGER ");
    sql.append(" );");
    db.execSQL(sql.toString());
    
    // tabella sms:
    StringBuilder sql2 = new StringBuilder();
    sql2.append("CREATE TABLE ").append(owner.smsTable);
    sql2.append(" (");
    sql2.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sql2.append("time").append(" INTEGER, ");
    sql2.append("number").append(" VARCHAR(25), ");
    sql2.append(owner.countColumn).append(" INTEGER, ");
    sql2.append("type").append(" INTEGER ");
    sql2.append(" );");
    db.execSQL(sql2.toString());

    // tabella traffico dati:
    StringBuilder sql4 = new StringBuilder();
    sql4.append("CREATE TABLE ").append(owner.dataTable);
    sql4.append(" (");
    sql4.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sql4.append("time").append(" INTEGER, ");
    sql4.append(owner.dinColumn).append(" INTEGER, ");
    sql4.append(owner.doutColumn).append(" INTEGER ");
    sql4.append(" );");
    db.execSQL(sql4.toString());

    // Tabella numeri gratuiti:
    StringBuilder sql5 = new StringBuilder();
    // freenumbers and costs use literal names, and resetDatabase drops them by the same literals.
    sql5.append("CREATE TABLE ").append("freenumbers");
    sql5.append(" (");
    sql5.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sql5.append("number").append(" VARCHAR(25), ");
    sql5.append("type").append(" INTEGER ");
    sql5.append(" );");
    db.execSQL(sql5.toString());
  	
    // Tabella costi fonia e sms:
    StringBuilder sql6 = new StringBuilder();
    sql6.append("CREATE TABLE ").append("costs");
    sql6.append(" (");
    sql6.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sql6.append("period").append(" INTEGER, ");
    sql6.append("cost").append(" REAL ");
    sql6.append(" );");
    db.execSQL(sql6.toString());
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
