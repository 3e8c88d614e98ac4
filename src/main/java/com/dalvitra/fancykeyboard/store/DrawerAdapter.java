/*
 * Supplies the rows of a navigation drawer list and turns taps on those rows into screen launches
 * or system actions. getView builds each row from the parallel titles and icons arrays and stores
 * the row's position as its tag. One shared MenuClickListener reads that tag back to choose the
 * action. Every click branch casts the context to WavyThemeActivity to close its drawer, so the
 * adapter has to be built with that activity as its context.
 */
package com.dalvitra.fancykeyboard.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyChangeFontActivity;
import com.dalvitra.fancykeyboard.WavyChangeSoundActivity;
import com.dalvitra.fancykeyboard.WavyLanguageActivity;
import com.dalvitra.fancykeyboard.WavyPrivacyPolicyActivity;
import com.dalvitra.fancykeyboard.WavySettingsActivity;
import com.dalvitra.fancykeyboard.WavyThemeActivity;

public class DrawerAdapter extends BaseAdapter {

	Context context;
	String[] titles;
	int cellWidth = 5, cellHeight = 5;
	int cellPadding = 5;
	/**
	 * One listener instance serves every row and tells rows apart only by the Integer tag set in
	 * getView.
	 */
	View.OnClickListener itemClickListener = new MenuClickListener();;
	/**
	 * Icons are looked up by row position, so this array needs at least as many entries as titles;
	 * its eight entries line up with click positions 0 to 7.
	 */
	public int[] icons = new int[] { R.drawable.draw_home,
			R.drawable.draw_sound, R.drawable.draw_text,
			R.drawable.draw_language, R.drawable.draw_setting,
			R.drawable.draw_share, R.drawable.draw_rate,R.drawable.draw_privacy };

	public DrawerAdapter(Context _context, String[] _titles) {
		titles = _titles;
		context = _context;
	}

	@Override
	public int getCount() {
		// The row count comes from titles alone, not from icons.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is not reused, which is what the
		// ViewHolder lint suppression covers; passing false lets the list attach the row itself.
		View row = inflater.inflate(R.layout.wavy_drawer_listitem, parent,
				false);

		ImageView image = row.findViewById(R.id.imgView);
		ImageView line = row.findViewById(R.id.line);
		

		TextView title = row.findViewById(R.id.textView);
		title.setText(titles[position]);
		// The tag has to be an Integer position because onClick unboxes it with a cast.
		row.setTag(position);
		row.setOnClickListener(itemClickListener);
		
		image.setImageResource(icons[position]);
		
		// Row 3 gets a 2-pixel light grey divider and every other row gets a 1-pixel white one;
		// the heights are written straight into the line's existing layout params.
		switch (position) {
		
		case 3:
			line.getLayoutParams().height = 2;
			line.setBackgroundColor(Color.parseColor("#eaeaea"));
			break;
		default:
			line.getLayoutParams().height = 1;
			line.setBackgroundColor(Color.WHITE);
			break;

		}
		return row;
	}

	class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Positions follow the order of the icons array, so reordering titles or icons also
			// means reordering these cases.
			switch ((Integer) v.getTag()) {
			// Home
			case 0:
				((WavyThemeActivity) context).drawerLayout
						.closeDrawer(((WavyThemeActivity) context).drawerList);
				break;
			// Sound Settings
			case 1:
				Intent intsound = new Intent(context,
						WavyChangeSoundActivity.class);
				// The sound, font, language and settings screens all receive "frommain" set to
				// true; the privacy screen gets no extras.
				intsound.putExtra("frommain", true);
				context.startActivity(intsound);
				((WavyThemeActivity) context).drawerLayout.closeDrawers();
				break;

			// Font Settings
			case 2:
				Intent intfont = new Intent(context,
						WavyChangeFontActivity.class);
				intfont.putExtra("frommain", true);
				context.startActivity(intfont);
				((WavyThemeActivity) context).drawerLayout.closeDrawers();
				break;
			// Language
			case 3:

				Intent intlanguage = new Intent(context,
						WavyLanguageActivity.class);
				intlanguage.putExtra("frommain", true);
				context.startActivity(intlanguage);
				((WavyThemeActivity) context).drawerLayout.closeDrawers();
				break;

			// Settings
			case 4:

				Intent intsettings = new Intent(context,
						WavySettingsActivity.class);
				intsettings.putExtra("frommain", true);
				context.startActivity(intsettings);
				((WavyThemeActivity) context).drawerLayout.closeDrawers();
				break;

			// Share
			case 5:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at:");
				// The shared text is the tellafriend string with the package name appended
				// directly, with no separator added here.
				intent.putExtra(
						Intent.EXTRA_TEXT,
						context.getResources().getString(
								R.string.tellafriend)
								+ context.getPackageName());
				intent.setType("text/plain");
				// createChooser makes the system show an app picker every time instead of using a
				// saved default.
				context.startActivity(Intent
						.createChooser(intent, "Share using"));
				((WavyThemeActivity) context).drawerLayout.closeDrawers();
				break;

			// Rate
			case 6:

				try {
					Intent intrate = new Intent(Intent.ACTION_VIEW);
					// If no app handles the market scheme, startActivity throws
					// ActivityNotFoundException, which the catch below turns into a short toast.
					intrate.setData(Uri.parse("market://details?id="
							+ context.getPackageName()));
					context.startActivity(intrate);
				} catch (Exception e) {
					Toast	.makeText(context, "Playstore is Not Installed...!",
								Toast.LENGTH_SHORT).show();
				}
				((WavyThemeActivity) context).drawerLayout.closeDrawers();
				break;
				// Privacy Policy
					
					case 7:
						Intent intprivacy = new Intent(context,
								WavyPrivacyPolicyActivity.class);
						context.startActivity(intprivacy);
						((WavyThemeActivity) context).drawerLayout.closeDrawers();
						break;

			// Any position above 7 only closes the drawer.
			default:
				((WavyThemeActivity) context).drawerLayout.closeDrawers();
				break;
			}
		}
	}

}
