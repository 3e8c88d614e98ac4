/*
 * Stores the keyboard's words in one SQLite file with two tables: Suggestion_List for suggested
 * words with a use count, and NewWords_List for typed words still being counted. The constructor
 * opens the file through DictionaryOpenHelper, replaces it with the bundled asset copy when
 * Suggestion_List is absent, then creates any table still missing. checkAndRecordWord raises a
 * known suggestion's count, and checkNewWord counts an unknown word until promoteWord moves it
 * over. Every method uses the shared database field, which only the helper assigns.
 */
package com.dalvitra.fancykeyboard.dictionary;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DictionaryDatabase {
	DictionaryOpenHelper openHelper;
	Context context;
	public SQLiteDatabase database;
	private String dbPath;

	public DictionaryDatabase(Context context) {
		this.context = context;
		// Creating the helper opens the file and sets database, which tableExists needs next.
		openHelper = new DictionaryOpenHelper(this.context);
		// The folder that getWritableDatabase used, and copyDatabaseFile writes into it directly.
		dbPath = context.getDatabasePath("en_keyboard_database.db").getParent() + "/";

		// Without Suggestion_List the file is overwritten with the asset copy; the helper is
		// closed first, and openDatabase then points database at the new file.
		if (!tableExists("Suggestion_List")) {
			try {
				openHelper.close();
				openHelper.copyDatabaseFile();
			} catch (IOException e) {
				// A failed copy is only logged; the database is still reopened and the statements
				// below create the tables.
				e.printStackTrace();
			}
			openHelper.openDatabase();
		}

		database.execSQL("CREATE TABLE IF NOT EXISTS Suggestion_List "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, word_list TEXT ,word_repeat_count INTEGER )");

		database.execSQL("CREATE TABLE IF NOT EXISTS NewWords_List "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, word_list TEXT ,word_repeat_count INTEGER )");

		listTables();

		ensureTable("Suggestion_List");
		ensureTable("NewWords_List");
	}

	/**
	 * Inner class so it can assign the outer database field. dbPath is set only after the helper's
	 * constructor returns, so copyDatabaseFile and openDatabase can use it but the constructor
	 * cannot.
	 */
	public class DictionaryOpenHelper extends SQLiteOpenHelper {
		public DictionaryOpenHelper(Context context) {
			super(context, "en_keyboard_database.db", null, 1);
			database = getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("check", "Keyboard DatabaseOpenHelper onCreate ");
			database = db;
		}

		public void copyDatabaseFile() throws IOException {
			Log.d("check", "copyDbFile");
			Log.d("check", "DB_PACKAGE_PATH: " + dbPath);

			// Open your local db as the input stream
			InputStream myInput = context.getAssets().open(
					"en_keyboard_database.db");

			// Path to the just created empty db
			String outFileName = dbPath + "en_keyboard_database.db";

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; a 2500-byte asset is written as 1024, 1024 and 452
			// bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

		}

		public void openDatabase() {
			Log.d("check", "openDataBase");
			// Open the database
			String myPath = dbPath + "en_keyboard_database.db";
			database = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * Sets the count on every row whose word_list matches under LIKE, which in SQLite ignores
	 * ASCII case, so "Hello" updates "hello"; returns the number of rows changed.
	 */
	public int updateWordCount(String word, int occurence) {
		Log.d("check", "updateDictonaryOccurence: " + occurence);

		word = word.replaceAll("'", "'");
		ContentValues values = new ContentValues();
		values.put("word_list", word);
		values.put("word_repeat_count", occurence);
		return database.update("Suggestion_List", values,
				"word_list LIKE ?", new String[]{word});
	}

	public long listTables() {
		Cursor cursor = database
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table' ORDER BY name",
						null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// runs only when a table exists.
		cursor.moveToFirst();
		if (cursor.isAfterLast() == false) {
			do {
				Log.d("table", cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return cursor.getCount();
	}

	/**
	 * A word not yet a candidate is stored with count 1, a candidate seen once moves to count 2,
	 * and one seen twice is promoted, so a typed word becomes a suggestion on its third use.
	 */
	public void checkNewWord(final String word) {
		Log.d("check", "checkWordExistence");

		String inWord = word;
		String finalWord;

		inWord = inWord.replaceAll("'", "'");
		// NewWords_List holds URL-encoded words, so the lookup encodes too: "ice cream" becomes
		// "ice+cream".
		finalWord = encodeWord(inWord);

		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery("SELECT * FROM NewWords_List WHERE word_list LIKE '"
							+ finalWord + "'", null);
			if (cursor != null) {
				Log.d("check", "cursor count " + cursor.getCount());
				if (cursor.getCount() <= 0) {
					// An unknown word is stored lowercase with count 1; the finally block still
					// closes the cursor after this return.
					addNewWord(inWord.toLowerCase(Locale.getDefault()));
					return;
				}

				Log.d("check", "word exists");
				cursor.moveToFirst();

				int wordOccurence = cursor.getInt(cursor
						.getColumnIndex("word_repeat_count"));
				// Counts other than 1 and 2 leave the row as it is.
				if (wordOccurence == 1)
					updateNewWordCount(inWord);
				else if (wordOccurence == 2)
					promoteWord(inWord);
			}
		} catch (SQLException e) {
			Log.d("erreor", e.getMessage());
			Log.d("check", "word doesnot exists");
			// A query error is handled as an unknown word.
			addNewWord(inWord.toLowerCase(Locale.getDefault()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns true and increments the count when the word is already a suggestion. Otherwise it
	 * returns false and leaves the word to the caller.
	 */
	public boolean checkAndRecordWord(final String word) {
		String inWord = word;

		inWord = inWord.replaceAll("'", "'");

		Cursor cursor = null;
		try {
			// Suggestion_List holds unencoded words, so the plain word is bound as a parameter.
			cursor = database
					.rawQuery(
							"SELECT * FROM Suggestion_List WHERE word_list LIKE ?",
							new String[]{inWord});
			if (cursor != null) {
				Log.d("check", "cursor count " + cursor.getCount());
				if (cursor.getCount() > 0) {
					Log.d("check", "Word present in Dictnory");
					cursor.moveToFirst();

					int wordOccurence = cursor.getInt(cursor
							.getColumnIndex("word_repeat_count"));
					// The count is raised before writing, so 100 becomes 101.
					updateWordCount(inWord, ++wordOccurence);

					return true;
				}
			}
		} catch (SQLException e) {
			Log.d("erreor", e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public boolean tableExists(String tableName) {

		Cursor cursor = database
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table' AND name='"
								+ tableName + "'", null);
		if (cursor != null && cursor.getCount() > 0) {
			Log.d("check", tableName + " Table Exists");
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	public void ensureTable(String name) {
	}

	/**
	 * Each call inserts a row with count 100, even if the word is already present; returns the row
	 * id, or -1 on failure.
	 */
	public long addSuggestion(String word) {
		Log.d("check", "addWordtoDictnory");

		word = word.replaceAll("'", "'");
		ContentValues contentValues = new ContentValues();
		contentValues.put("word_list", word);
		contentValues.put("word_repeat_count", 100);
		return database.insert("Suggestion_List", null, contentValues);
	}

	/**
	 * Returns the word unchanged if the charset is rejected, which does not happen for UTF-8 since
	 * every Java platform supports it.
	 */
	String encodeWord(String word) {
		try {
			word = URLEncoder.encode(word, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return word;
	}

	public long addNewWord(String word) {
		Log.d("check", "addNewWord");

		word = word.replaceAll("'", "'");
		word = encodeWord(word);

		ContentValues contentValues = new ContentValues();
		contentValues.put("word_list", word);
		// Encoded to match the lookup in checkNewWord.
		contentValues.put("word_repeat_count", 1);
		return database.insert("NewWords_List", null, contentValues);
	}

	@SuppressLint("DefaultLocale")
	public long promoteWord(String word) {

		// The plain lowercase word goes to Suggestion_List, then the encoded row is removed from
		// NewWords_List; the return value is the number of rows deleted.
		addSuggestion(word.toLowerCase());

		word = word.replaceAll("'", "'");
		word = encodeWord(word);

		return database
				.delete("NewWords_List", "word_list LIKE '" + word + "'", null);
	}

	public int updateNewWordCount(String word) {
		Log.d("check", "updateNewWordOccurence");

		word = word.replaceAll("'", "'");
		word = encodeWord(word);

		ContentValues values = new ContentValues();
		values.put("word_list", word);
		// Sets the count to 2 and rewrites word_list with the encoded word as passed.
		values.put("word_repeat_count", 2);
		return database.update("NewWords_List", values,
				"word_list LIKE '" + word + "'", null);
	}

}
