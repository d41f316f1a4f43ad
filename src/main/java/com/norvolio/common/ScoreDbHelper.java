/*
 * Creates the t_score table with id, nickname and score columns for database version 1 through
 * SQLiteOpenHelper.
 */
package com.norvolio.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ScoreDbHelper extends SQLiteOpenHelper
{
  private final String createSql = "CREATE TABLE IF NOT EXISTS t_score (id INTEGER PRIMARY KEY, nickname VARCHAR, score INTEGER)";

  public ScoreDbHelper(Context context, String dbName)
  {
    super(context, dbName, null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    db.execSQL(createSql);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Any version change drops the table and recreates it empty, so stored scores are lost.
    db.execSQL("DROP TABLE IF EXISTS t_score");
    db.execSQL(createSql);
  }
}
