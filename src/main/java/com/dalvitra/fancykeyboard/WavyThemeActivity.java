/*
 * Main screen of the keyboard app: a full-screen grid of themes taken from this app and every app
 * that answers the theme launcher action, with a side drawer menu and a banner ad. Picking another
 * package's theme broadcasts the set-theme action with that package, stores it as PACKAGE in
 * default preferences and copies it into ThemeKeys.packageName. Picking this app's own entry asks
 * first, then restores the default theme the same way. onCreate must run before
 * getLauncherPackages, because it sets the static themeAction that the query uses.
 */
package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvitra.fancykeyboard.store.DrawerAdapter;
import com.dalvitra.fancykeyboard.store.ThemeKeys;
import com.norrolin.ThemeGridAdapter;
import com.google.android.gms.ads.AdView;
import com.ralrorex.WavyRalroRexActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.androidalliance.edgeeffectoverride.ListView;

public class WavyThemeActivity extends android.support.v7.app.AppCompatActivity {


    /**
     * Set from the action_theme string in onCreate; static so that getLauncherPackages can read
     * it.
     */
    public static String themeAction;
    ImageView menuButton;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    /**
     * Static so the click handlers can read the stored PACKAGE through the class; assigned in
     * onCreate.
     */
    public static SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Labels for DrawerAdapter; a header image is added to the drawer list, so list positions run
     * one higher than indices into this array.
     */
    static String drawerItems[] = {"Home", "Sound", "Font", "Languages","Setting","Share","Rate Us","Privacy Policy"};
    View.OnClickListener menuClickListener = new DrawerToggleListener();
    GridView themeGrid;
    public ArrayList<String> packageList = new ArrayList<String>();
    Activity activity;
    ThemeGridAdapter themeAdapter;
    int sdkVersion;
    ImageView ralroRexButton;

    class DrawerToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            drawerLayout.openDrawer(drawerList);
        }

    }

    /**
     * Builds the theme list with this app's package first, then one entry per activity that
     * resolves the themeAction intent in the launcher category, in the order the package manager
     * returns them. A package with several matching activities appears once per activity. Example:
     * two installed theme apps give three entries, with this app at index 0.
     */
    public static ArrayList<String> getLauncherPackages(Context context){
        ArrayList<String> packageList = new ArrayList<String>();
        packageList.add(context.getPackageName());
        Intent intent = new Intent(themeAction);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherList = context.getPackageManager().queryIntentActivities(intent,
                0);
        for(int index=0;index<launcherList.size();index++){
            packageList.add(launcherList.get(index).activityInfo.packageName);
        }
        return packageList;
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitApp();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * The only caller is the grid click handler, and only for this app's own entry, so confirming
     * stores this app's package as the theme.
     */
    public void showRestoreDialog(final int position) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Do you want to restore keyboard to default theme ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // PACKAGE is committed first so the read-back on the next line returns it;
                        // ThemeKeys.packageName then holds the new package, and the broadcast
                        // carries it.
                        prefsEditor.putString("PACKAGE", packageList.get(position)).commit();
                        ThemeKeys.packageName = WavyThemeActivity.prefs.getString("PACKAGE",ThemeKeys.packageName);
                        prefsEditor.commit();
                        themeAdapter.notifyDataSetChanged();
                        Intent applyIntent = new Intent(AppConfig.actionSetTheme);
                        applyIntent.putExtra(AppConfig.extraPackageName, ThemeKeys.packageName);
                        sendBroadcast(applyIntent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @SuppressLint("NewApi")
    public void exitApp(){
        // On Lollipop and later the task is also removed from recents; earlier versions only
        // finish the activity.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask();
        else finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it ask to exit.
        if(drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        }
        else{
            showExitDialog();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the status bar while the theme picker is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wavy_activity_theme);
        themeAction = getResources().getString(R.string.action_theme);
        sdkVersion = Build.VERSION.SDK_INT;


        menuButton = findViewById(R.id.menu);
        menuButton.setOnClickListener(menuClickListener);
        drawerLayout = findViewById(R.id.drawerLayout);
        themeGrid = findViewById(R.id.gridView1);
        // AppConfig's key size is set here, before any click handler can send ACTION_APPLY_THEME.
        AppConfig.computeLayoutSize(this);
        AdManager.initAds((AdView) findViewById(R.id.adView));
        ralroRexButton = findViewById(R.id.ivmoretheme);
        ralroRexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WavyThemeActivity.this,WavyRalroRexActivity.class));
            }
        });

        drawerList = findViewById(R.id.drawer);
        DrawerAdapter drawerAdapter = new DrawerAdapter(this, drawerItems);
        ImageView headerBackground = new ImageView(this);
        headerBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerBackground.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerBackground.setBackgroundResource(R.drawable.drawer_bg);
        // The header is added before setAdapter, which older ListView versions require.
        drawerList.addHeaderView(headerBackground);
        drawerList.setAdapter(drawerAdapter);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        activity = this;
        // Assigned after themeAction is set above; the grid adapter and the click listener index
        // this same list, so grid position and list index agree.
        packageList = getLauncherPackages(this);
        themeAdapter = new ThemeGridAdapter(getApplicationContext(), packageList);
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(new ThemeItemClickListener());
    }

    class ThemeItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Compared against this app's package name, which getLauncherPackages puts at index 0.
            if (packageList.get(position).equals(getApplicationContext().getPackageName())) {
                showRestoreDialog(position);
            } else {
                // The package goes out twice, under AppConfig.extraPackageName and as EXTRA_TEXT,
                // together with APPLY set to true.
                Intent intent = new Intent();
                intent.putExtra(AppConfig.extraPackageName, packageList.get(position));
                intent.putExtra("APPLY", true);
                intent.putExtra(Intent.EXTRA_TEXT, packageList.get(position));
                intent.setAction(AppConfig.actionSetTheme);
                sendBroadcast(intent);
                // Saves the chosen package as PACKAGE, copies the stored value into
                // ThemeKeys.packageName, then refreshes the grid.
                prefsEditor.putString("PACKAGE", packageList.get(position)).commit();
                ThemeKeys.packageName = WavyThemeActivity.prefs.getString("PACKAGE", ThemeKeys.packageName);
                prefsEditor.commit();
                themeAdapter.notifyDataSetChanged();
            }
        }

    }
}
