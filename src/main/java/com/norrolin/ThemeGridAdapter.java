/*
 * Adapts a list of theme package names to a grid. Each cell shows the theme's "sample" drawable
 * and its app_name label, both read from that package's resources, plus a tick when the package
 * equals the "PACKAGE" preference. Cells are sized from AppConfig.keyWidth and recycled through a
 * ViewHolder stored in each view's tag.
 */
package com.norrolin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyThemeActivity;
import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.store.ThemeKeys;
import com.dalvitra.fancykeyboard.store.ThemeResources;

import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class ThemeGridAdapter
  extends BaseAdapter
{
  Context context;
  ViewHolder currentHolder;
  LayoutInflater inflater;
  RelativeLayout.LayoutParams itemParams;
  final int maxImageSize = 128;
  ArrayList<String> themeNames = new ArrayList<>();
  
  public ThemeGridAdapter(Context context, ArrayList<String> themeNames)
  {
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    this.themeNames = themeNames;
    // Every cell shares one params object: width keyWidth, and height keyWidth less
    // AppConfig.dpToPx(context, 20).
    this.itemParams = new RelativeLayout.LayoutParams(AppConfig.keyWidth, AppConfig.keyWidth - AppConfig.dpToPx(context, 20));
  }
  
  public String getName(int position)
  {
    return this.themeNames.get(position);
  }
  
  @Override
  public int getCount()
  {
    return this.themeNames.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return getName(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    return position;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    // The field is only scratch for the current call; each recycled view carries its own holder in
    // its tag.
    this.currentHolder = null;
    if (view == null)
    {
      this.currentHolder = new ViewHolder();
      // Inflated without a parent; the fixed item params are applied to the inner layout just
      // after.
      view = this.inflater.inflate(R.layout.wavy_theme_griditem1, null);
      this.currentHolder.tickView = view.findViewById(R.id.tick);
      this.currentHolder.nameView = view.findViewById(R.id.themeName);
      this.currentHolder.itemImage = view.findViewById(R.id.item);
      this.currentHolder.itemLayout = view.findViewById(R.id.main_relative);
      this.currentHolder.itemLayout.setLayoutParams(this.itemParams);
      view.setTag(this.currentHolder);
      this.currentHolder.itemImage.invalidate();
      this.currentHolder.nameView.invalidate();
    }
    else
    {
      this.currentHolder = ((ViewHolder)view.getTag());
    }
    this.currentHolder.tickView.setImageResource(R.drawable.theme_selected);
    // Removes "Keyboard" from the label, so "Blue Keyboard" shows as "Blue " with the space kept.
    this.currentHolder.nameView.setText(ThemeResources.getStringFromPackage("app_name", this.themeNames.get(position), this.context).replace("Keyboard", ""));
    // If the package's thumbnail cannot be loaded, the error is printed and a recycled view keeps
    // its previous image.
    try
    {
      this.currentHolder.itemImage.setImageDrawable(loadThumbnail(position));
      this.currentHolder.itemImage.invalidate();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // the tick marks the theme package currently selected in the preferences
    if (this.themeNames.get(position).equals(WavyThemeActivity.prefs.getString("PACKAGE", ThemeKeys.packageName))) {
      this.currentHolder.tickView.setVisibility(View.VISIBLE);
    } else {
      this.currentHolder.tickView.setVisibility(View.INVISIBLE);
    }
    return view;
  }
  
  // Loads the "sample" drawable from the named theme package; on Lollipop and later the overload
  // taking this context's theme is used.
  public Drawable loadThumbnail(int position)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return ThemeResources.getPackageResources(this.context, this.themeNames.get(position)).getDrawable(ThemeResources.getDrawableId("sample", this.context, this.themeNames.get(position)), this.context.getTheme());
    }
    return ThemeResources.getPackageResources(this.context, this.themeNames.get(position)).getDrawable(ThemeResources.getDrawableId("sample", this.context, this.themeNames.get(position)));
  }
  
  // Caches a cell's child views, so a recycled view skips the findViewById lookups.
  class ViewHolder
  {
    ImageView itemImage;
    RelativeLayout itemLayout;
    TextView nameView;
    ImageView tickView;
  }
}
