/*
 * Shows each language name with a check icon and lets the user pick one by tapping the icon. The
 * choice lives in the static WavySoftKeyboard.currentLang, is saved as CurrentLang in the theme
 * prefs, and is announced with an actionUpdateKeys broadcast. Rows are recycled through a
 * ViewHolder stored as each view's tag.
 */
package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<String> languages;
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences themePrefs;
    SharedPreferences settingsPrefs;

    public LanguageAdapter(Context context, ArrayList<String> languages) {
        this.context = context;
        this.languages = languages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settingsPrefs = this.context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        themePrefs = this.context.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
        editor = themePrefs.edit();
        // Loads the saved index with a default of 0, so the first row is checked until a choice is
        // stored.
        WavySoftKeyboard.currentLang = themePrefs.getInt("CurrentLang", 0);
    }

    public String getLanguage(int position) {
        return languages.get(position);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int i) {
        return getLanguage(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, which matches the index stored as CurrentLang.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.wavy_languagelist, null);
            holder.checkIcon = view.findViewById(R.id.ivsel);
            holder.label = view.findViewById(R.id.txttext);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder = (ViewHolder) view.getTag();
        // Every bind sets the icon either way, because a recycled row may still show the previous
        // row's state.
        if (position == WavySoftKeyboard.currentLang) {
            holder.checkIcon.setBackgroundResource(R.drawable.cb_checked);
        } else
            holder.checkIcon.setBackgroundResource(R.drawable.cb_unchecked);

        holder.label.setText(getLanguage(position));

        final ViewHolder finalHolder = holder;

        // The listener sits on the icon only, and is set again on each bind so that a recycled
        // view reports its current position.
        finalHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WavySoftKeyboard.currentLang = position;
                editor.putInt("CurrentLang", WavySoftKeyboard.currentLang);
                editor.apply();
                editor.commit();
                context.sendBroadcast(new Intent(AppConfig.actionUpdateKeys));

                // Rebinds all rows, which moves the check mark to the tapped position.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView checkIcon;
        TextView label;
    }

}
