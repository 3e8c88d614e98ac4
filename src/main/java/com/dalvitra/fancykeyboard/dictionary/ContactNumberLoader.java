/*
 * Loads the device's contacts into the suggestion dictionary on a background thread.
 * doInBackground runs readContacts, which walks the contacts table and, for each contact flagged
 * as having a phone number, queries the phone table by that contact's id and passes each number
 * and the contact's name to addSuggestion. contactCount is static, so every instance shares it.
 */
package com.dalvitra.fancykeyboard.dictionary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

public class ContactNumberLoader extends AsyncTask<Void, Void, Void> {
	Context context;
	DictionaryDatabase dictionary;
	static int contactCount;

	public ContactNumberLoader(DictionaryDatabase dictionary, Context context) {
		this.context = context;
		this.dictionary = dictionary;
	}

	protected Void doInBackground(Void... v) {
		readContacts();
		return null;
	}

	void readContacts() {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);

		if (cur.getCount() > 0) {

			contactCount = cur.getCount();

			while (cur.moveToNext()) {
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				// Only contacts with a phone number reach the phone query. The name is added after
				// each of its numbers, so a contact with two numbers adds its name twice.
				if (cur.getInt(cur
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);

					while (pCur.moveToNext()) {
						String phoneNo = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						dictionary.addSuggestion(phoneNo);

						dictionary.addSuggestion(name);
					}
					pCur.close();
				}
			}
		}
		cur.close();
	}
}
