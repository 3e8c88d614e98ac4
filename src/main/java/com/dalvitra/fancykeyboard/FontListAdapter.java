/*
 * Binds a list of FontItem entries to rows that preview each font in its own typeface, loaded from
 * the assets of the package that holds it. The current choice lives in default shared preferences
 * under the font name and font package keys, and a row shows its tick only when both match.
 * Tapping a row may show a ready interstitial, then saves name, package and path, commits,
 * broadcasts the key-update action and refreshes the list so the tick moves.
 */
package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitra.fancykeyboard.store.ThemeResources;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class FontListAdapter extends ArrayAdapter<String> {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    List<FontItem> fontItems;


    Iterator<FontItem> fontIterator;
    int cachedCount;
    int cachedOffset;
    int selectedPosition;
    Activity activity;

    public FontListAdapter(Activity activity, Context context, int textViewResourceId,
                           List<FontItem> objects) {
        // The base adapter gets no items; getCount and getView read fontItems directly instead.
        super(context, textViewResourceId);
        this.context = context;
        this.fontItems = objects;
        this.activity=activity;

        fontIterator = fontItems.iterator();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }

    @Override
    public int getCount() {
        return fontItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Casts context to Activity, so the adapter must be built with an activity context, not
        // the application one.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        final View rowView;
        // Rows are reused by the list, so the row visibility and the tick below are set on every
        // path and a recycled row keeps nothing from its previous font.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.wavy_item, parent, false);
        } else {
            rowView = convertView;
        }



        final TextView tv = (TextView) rowView
                .findViewById(R.id.textView1);
        RelativeLayout rel_font=rowView.findViewById(R.id.rel_font);
        final ImageView tickIcon=rowView.findViewById(R.id.tick);
        // A row whose package is not installed, or whose assets cannot be loaded, is hidden
        // instead of showing a fallback font; a reused row is shown again for a loadable font.
        boolean result = ThemeResources.isPackageInstalled(fontItems.get(position).getPackageName(), context);
        if(result) {
            tv.setText(fontItems.get(position).getFontName());
            Typeface typeFace = null;
            AssetManager am = ThemeResources.getPackageAssets(context, fontItems.get(position).getPackageName());
            if (am != null) {
                typeFace = Typeface.createFromAsset(am, fontItems.get(position).getFontPath());
                tv.setTypeface(typeFace);
                rel_font.setVisibility(View.VISIBLE);
            } else {
                rel_font.setVisibility(View.GONE);
            }
        }
        else{
            rel_font.setVisibility(View.GONE);
        }
        // Name and package must both match, so a font of the same name from another package gets
        // no tick; the package key is read with no default, so it has to be stored already.
        if (prefs.getString(PreferenceKeys.fontPreferenceKey, "DEFAULT.TTF")
                .equals(fontItems.get(position).getFontName())
                && prefs.getString(PreferenceKeys.fontPackageKey, null).equals(
                fontItems.get(position).getPackageName())) {
            tickIcon.setVisibility(View.VISIBLE);
        }
        else{
            tickIcon.setVisibility(View.INVISIBLE);
        }

        rel_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random generator=new Random();

                int number=generator.nextInt(3);
                WavyChangeFontActivity.finishing=true;
                AdManager.showInterstitialIfReady(activity);

                Toast.makeText(context, fontItems.get(position).getFontName(), Toast.LENGTH_SHORT).show();
                // The three keys are written together and committed synchronously, so they are
                // already saved when the broadcast below goes out.
                prefsEditor.putString(PreferenceKeys.fontPreferenceKey, fontItems.get(
                        position).getFontName());
                prefsEditor.putString(PreferenceKeys.fontPackageKey, fontItems.get(position)
                        .getPackageName());
                prefsEditor.putString(PreferenceKeys.fontPathKey, fontItems.get(position)
                        .getFontPath());

                prefsEditor.commit();
                // The keyboard is told, so its keys are redrawn in the chosen font.
                context.sendBroadcast(new Intent(AppConfig.actionUpdateKeys));
                // Redraws the visible rows so the tick moves from the old choice to the new one.
                notifyDataSetInvalidated();
                getView(selectedPosition, rowView, null);
                notifyDataSetChanged();
            }
        });
        return rowView;
    }
}
