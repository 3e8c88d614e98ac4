package com.cyretro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The user's own emoticons, kept in the "myprefs" preferences: "sizeemtc" holds the count and
 * "emtc0", "emtc1", ... the emoticons in order. One list per application, shared by the custom
 * emoticon screen and the keyboard's custom page.
 */
public class EmoticonStore extends ArrayList<String> {
    /**
     * One shared list, rebuilt from preferences when a different application context is passed.
     */
    private static EmoticonStore instance;
    private final Context context;
    private final SharedPreferences prefs;

    private EmoticonStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        int count = this.prefs.getInt("sizeemtc", 0);
        for (int i = 0; i < count; i++) {
            // A missing key is skipped, so a gap shortens the list instead of adding null.
            String emoticon = this.prefs.getString("emtc" + i, null);
            if (emoticon != null) {
                add(emoticon);
            }
        }
    }

    public static synchronized EmoticonStore getInstance(Context context) {
        // Only the application context is kept, so the static instance never holds an Activity or
        // service.
        Context app = context.getApplicationContext();
        if ((instance == null) || (instance.context != app)) {
            instance = new EmoticonStore(app);
        }
        return instance;
    }

    /** Adds the emoticon unless it is already there, and saves the list. */
    public void addEmoticon(String emoticon) {
        if (!contains(emoticon)) {
            add(emoticon);
        }
        save();
    }

    /** Removes the emoticon if it is there, and saves the list. */
    public void removeEmoticon(String emoticon) {
        // Saves even when the emoticon was absent.
        remove(emoticon);
        save();
    }

    private void save() {
        SharedPreferences.Editor editor = this.prefs.edit();
        // The old count is read before it is overwritten. For example, going from 5 stored to 3
        // removes emtc3 and emtc4, rewrites emtc0 to emtc2 and stores 3.
        int oldCount = this.prefs.getInt("sizeemtc", 0);
        for (int i = size(); i < oldCount; i++) {
            editor.remove("emtc" + i);
        }
        for (int i = 0; i < size(); i++) {
            editor.putString("emtc" + i, get(i));
        }
        editor.putInt("sizeemtc", size());
        // apply writes to disk in the background, but readers of these preferences in this process
        // see the new values at once.
        editor.apply();
    }
}
