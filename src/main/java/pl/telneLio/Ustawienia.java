/*
 * Stores application settings as name and value rows in one SQLite table keyed by name, so writing
 * a name again overwrites its value. Integer settings are written as text and parsed back, and
 * missing or non-numeric values read as 0. Each read or write opens the database and closes the
 * helper afterwards.
 */
package pl.telneLio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Ustawienia aplikacji: pary nazwa - wartosc w jednej tabeli bazy SQLite.
 * Nieznana nazwa daje 0 albo pusty napis.
 */
public class Ustawienia extends SQLiteOpenHelper {

	public Ustawienia(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, "ustawienia.db", factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The value column has no declared type; the setters here always bind strings, including
		// numbers converted by setUstawienie.
		db.execSQL("CREATE TABLE ustawienia (nazwa TEXT PRIMARY KEY, wartosc)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getUstawienie(String nazwa) {
		String w = getUstawienieString(nazwa);
		try {
			return Integer.parseInt(w);
		} catch (NumberFormatException e) {
			// Non-numeric text, including the result for a missing name, is reported as 0.
			return 0;
		}
	}

	public void setUstawienie(String nazwa, int wartosc) {
		setUstawienieString(nazwa, String.valueOf(wartosc));
	}

	public String getUstawienieString(String nazwa) {
		Cursor c = getReadableDatabase().rawQuery("SELECT wartosc FROM ustawienia WHERE nazwa = ?", new String[] { nazwa });
		// A missing name yields an empty string instead of null.
		String w = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		close();
		return w;
	}

	public void setUstawienieString(String nazwa, String wartosc) {
		// INSERT OR REPLACE relies on nazwa being the primary key. Writing "tytul" twice leaves
		// one row holding the second value.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO ustawienia (nazwa, wartosc) VALUES (?, ?)", new Object[] { nazwa, wartosc });
		close();
	}
}
