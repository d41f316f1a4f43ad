/*
 * Keeps a local score table in SQLite alongside nickname and score keys in SharedPreferences. open
 * must run first because it creates the ScoreDbHelper that every other method uses. Each method
 * then asks the helper for the database again, since getTopScores and getNicknames close it. A
 * SQLException is logged under the tag err and the method returns its default result.
 */
package com.norvolio.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class ScoreStore
{
  private Context context;
  private ScoreDbHelper dbHelper;
  private SQLiteDatabase database;
  private String dbName;
  private String tableName = "t_score";

  public ScoreStore(Context ctx, String dbFile)
  {
    context = ctx;
    dbName = dbFile;
  }

  public static String getNickname(SharedPreferences pref)
  {
    return pref.getString("nickname", "Player 1");
  }

  public final long insert(ContentValues values)
  {
    database = dbHelper.getWritableDatabase();
    long insertedId = -1L;
    try
    {
      // Returns the new row id, or -1 when the insert fails.
      insertedId = database.insert(tableName, "0", values);
    } catch (SQLException e) {
    	Log.i("err", "insert failed");
    }
    return insertedId;
  }

  public final void open()
  {
    dbHelper = new ScoreDbHelper(context, dbName);
    database = dbHelper.getWritableDatabase();
  }

  public final void clearScores(SharedPreferences pref)
  {
    // The preferences are committed before the table is emptied, so a failed delete still leaves
    // them cleared.
    pref.edit().remove("highScore").remove("score").commit();
    database = dbHelper.getWritableDatabase();
    try
    {
      database.delete(tableName, null, null);
    } catch (SQLException e) {
    	Log.i("err", "delete failed");
    }
  }

  public final void updateNickname(SharedPreferences pref, String nickname, long id)
  {
    String newNickname;
    // Blank input becomes Player 1, and "  Ann " becomes Ann.
    if (nickname.trim().equals(""))
      newNickname = "Player 1";
    else
      newNickname = nickname.trim();

    // Writes nothing when the name equals the stored one. Otherwise it renames only the row with
    // the given id and updates the preference even if that row update failed.
    if (!pref.getString("nickname", "Player 1").equals(newNickname))
    {
      ContentValues values = new ContentValues();
      values.put("nickname", newNickname.trim());
      String whereClause = " id = " + id;
      database = dbHelper.getWritableDatabase();
      try
      {
        database.update(tableName, values, whereClause, null);
      } catch (SQLException e) {
    	  Log.i("err", "update failed");
      }
      pref.edit().putString("nickname", newNickname.trim()).commit();
    }
  }

  public final String[][] getTopScores()
  {
    database = dbHelper.getReadableDatabase();
    // Indexes 0 to 2 hold nickname, score and id, while index 3 and any rows past the result stay
    // null, so three stored scores fill rows 0 to 2.
    String[][] topScores = new String[8][4];
    try
    {
      // Orders by highest score first, breaks ties by lower id, and returns at most 8 rows.
      Cursor cursor = database.query(tableName, null, null, null, null, null, "score DESC, id ASC ", "8");   
      if (cursor.getCount() > 0)
      {
        if (!cursor.isFirst())
          cursor.moveToFirst();
        
        for (int i = 0; (!cursor.isAfterLast()) && (i < 10); i++)
        {
          topScores[i][0] = cursor.getString(cursor.getColumnIndex("nickname"));
          topScores[i][1] = cursor.getString(cursor.getColumnIndex("score"));
          topScores[i][2] = cursor.getString(cursor.getColumnIndex("id"));
          cursor.moveToNext();
        }        
      }
      cursor.close();
      database.close();
      return topScores;
    } catch (SQLException e) {
    	Log.i("err", "insert failed");
    }
    return topScores;
  }

  public final String getNicknames()
  {
    database = dbHelper.getReadableDatabase();
    String result = "";
    try
    {
      // Grouping returns each nickname once, in descending order, each prefixed by a comma: names
      // Ann and Zoe give ,Zoe,Ann, and an empty table gives an empty string.
      Cursor cursor = database.query(tableName, new String[] { "nickname" }, null, null, "nickname", null, "nickname DESC", null);
      if (cursor.getCount() > 0)
      {
        if (!cursor.isFirst())
          cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
          result += "," + cursor.getString(cursor.getColumnIndex("nickname"));
          cursor.moveToNext();
        }
      }
      
      cursor.close();
      database.close();
      return result;
    } catch (SQLException e) {
    	Log.i("err", "insert failed");
    }
    return result;
  }

  public final void close()
  {
    database.close();
    dbHelper.close();
  }
}
