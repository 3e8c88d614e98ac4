/*
 * Backs a grid of theme tiles with a list of image URLs. For each URL it shows a title taken from
 * the file name and loads the image into the tile. It also wires an install button that opens the
 * theme's store page. getView reuses recycled views through a ViewHolder stored as the view tag.
 * The install click either opens the store directly or first asks AdManager for an interstitial.
 * It hands the package over through WavyRalroRexActivity's static fields so the store can open
 * once the ad closes.
 */
package com.ralrorex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.b.j;
import com.dalvitra.fancykeyboard.AdManager;
import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.R;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("NewApi") 
public class ThemeAdapter extends BaseAdapter {
	ArrayList<String> items = new ArrayList<String>();
	Context context;
	LayoutInflater inflater;
	/**
	 * Is not read anywhere in this adapter.
	 */
	final int limit = 128;
	RelativeLayout.LayoutParams itemLayoutParams;
	/**
	 * Kept as a field but reset on every getView call, so it only ever refers to the row being
	 * bound.
	 */
	ViewHolder holder;
	AppCompatActivity activity;
	
	class ViewHolder{
		ImageView image;
		TextView title;
		LinearLayout container;
		ImageButton installButton;
	}
	
	public ThemeAdapter(AppCompatActivity activity,Context context, ArrayList<String> urls) {
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Keeps the caller's list, not a copy, so getCount follows that list.
		items = urls;
		this.activity = activity;
		// Every tile gets the same size: keyWidth wide and 20dp shorter than that in height. For
		// example, with keyWidth 300 and 20dp as 60px at density 3, a tile is 300 by 240 pixels.
		itemLayoutParams = new RelativeLayout.LayoutParams
				(AppConfig.keyWidth ,(AppConfig.keyWidth  - AppConfig.dpToPx(context, 20)));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public String getItemUrl(int item) {
		return items.get(item);
	}

	@Override
	public Object getItem(int item) {
		return getItemUrl(item);
	}

	@Override
	public long getItemId(int item) {
		// The position itself serves as the stable id.
		return item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made only for a fresh view. Recycled views reuse the holder stored in
		// their tag.
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wavy_recommended_item, null);
            holder.title=convertView.findViewById(R.id.themeName);
            holder.image=convertView.findViewById(R.id.item);
            holder.installButton=convertView.findViewById(R.id.ibinstall);
            holder.container=convertView.findViewById(R.id.main_relative);
            // Sizing the container here, once per inflated view, is enough because recycled views
            // keep these params.
            holder.container.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image file name is the theme's package name; its last part is shown as the title.
		String image_name=getItemUrl(position).substring(getItemUrl(position).lastIndexOf("/") + 1,getItemUrl(position).lastIndexOf("."));
		// The name after the last dot must not be empty, or substring(0,1) below throws. For
		// example, ".../com.example.neon.png" gives "com.example.neon", then "neon", shown as
		// "Neon".
		String display_name = image_name.substring(image_name.lastIndexOf(".") + 1);
		display_name = display_name.substring(0,1).toUpperCase() + display_name.substring(1);
		holder.title.setText(display_name);
		try
		{
			j.a(holder.image).b(R.drawable.load_icon).b(getItemUrl(position));
		} 
		catch (Exception e) 
		{
			// The exception is printed, and the tile keeps its title with no image set by this
			// call.
			e.printStackTrace();
		}
		holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	// The same file-name rule gives the package id, for example "com.example.neon".
            	String package_name = getItemUrl(position).substring(getItemUrl(position).lastIndexOf("/") + 1,getItemUrl(position).lastIndexOf("."));
            	// Half of the time an interstitial is shown first; the store then opens when it closes.
            	Random random = new Random();
            	// nextInt(2) returns 0 or 1, so each branch is taken with even odds.
            	int showAd = random.nextInt(2);
            	if (showAd == 1) {
					WavyRalroRexActivity.pendingStoreOpen = true;
					WavyRalroRexActivity.pendingPackageId = package_name;
					// If no ad is ready, the store opens right away, and the pending open is cleared
					// so a later interstitial close does not open the same page again.
					if (AdManager.showInterstitialIfReady(activity)) {
						// The store opening is left to WavyRalroRexActivity.onAdClosed.
						return;
					} else {
						WavyRalroRexActivity.pendingStoreOpen = false;
						openPlayStore(package_name);
					}
				} else {
					openPlayStore(package_name);
				}
            }
		});
		return convertView;
	}

	/**
	 * Tries the market scheme first. If no app handles it and startActivity throws, it falls back
	 * to the web page. If that fails too, only a toast is shown.
	 */
	public void openPlayStore(String package_name) {
		try {
			Uri uri = Uri.parse("market://details?id=" + package_name);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
				try {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + package_name);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
				catch (Exception e2){
					Toast.makeText(context,"Playstore is Not Installed...!",2).show();
				}
		}
	}
	
}
