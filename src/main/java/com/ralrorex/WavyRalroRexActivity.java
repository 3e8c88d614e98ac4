/*
 * Hosts the theme screen: a two-tab pager holding the online and recommended fragments, with a
 * banner and an interstitial ad. It also receives ad-closed events. The static pendingStoreOpen
 * and pendingPackageId fields are set by ThemeAdapter before it shows an interstitial. When the ad
 * closes, onAdClosed opens that store page. If nothing is pending, closing the ad finishes the
 * activity. The back button and the header back icon both try an interstitial first and fall back
 * to normal back handling.
 */
package com.ralrorex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.dalvitra.fancykeyboard.AdManager;
import com.dalvitra.fancykeyboard.R;

import uk.co.androidalliance.edgeeffectoverride.ViewPager;

public class WavyRalroRexActivity extends AppCompatActivity implements AdManager.AdClosedListener {
	PagerSlidingTabStrip tabs;
	ViewPager viewPager;
	public OnlineThemeFragment onlineFragment;
	public RecommendedThemeFragment recommendedFragment;
    ThemePagerAdapter pagerAdapter;
    ImageView backButton;
    /**
     * Static so ThemeAdapter can set them without a reference to this activity. For the same
     * reason they outlive any one instance.
     */
    public static String pendingPackageId = null;
    public static boolean pendingStoreOpen = false;

    @Override
    public void onAdClosed() {
        // With nothing pending, the ad was shown from a back press, so finishing completes the
        // exit it interrupted.
        if (pendingStoreOpen && pendingPackageId != null) {
        	try {
	             Uri uri = Uri.parse("market://details?id=" + pendingPackageId);
	             Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	             startActivity(intent);
	             // Every outcome, success or failure, clears the pending id so it is not reopened
	             // later.
	             pendingPackageId = null;
        	} catch (Exception e) {
        		try {
		        	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pendingPackageId);
		        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        	startActivity(intent);
		            pendingPackageId = null;
        		}
        		catch (Exception e2) {
	                Toast.makeText(getApplicationContext(), "Playstore is Not Installed...!",  2).show();
	                pendingPackageId = null;
        		}
        		
	        }
            pendingStoreOpen = false;
        } else {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
    	// When an interstitial is shown, leaving is deferred to onAdClosed, which finishes the
    	// activity.
    	if(AdManager.showInterstitialIfReady(this)==false) {
    		super.onBackPressed();
    	}
    }
	 /**
	  * Its length sets the tab count, and its order must match the positions in
	  * ThemePagerAdapter.getItem().
	  */
	 private String[] titles = { "Online", "Recommended" }; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.wavy_activity_more_theme);
		// Clears any flag left by an earlier instance, because the field is static.
		pendingStoreOpen = false;
		ViewCompat.setElevation(findViewById(R.id.header), getResources()
                .getDimension(R.dimen.toolbar_elevation));
		viewPager = findViewById(R.id.viewPager);
		pagerAdapter =new WavyRalroRexActivity.ThemePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter );
		viewPager.setOffscreenPageLimit(0);
		tabs = findViewById(R.id.tabs);
		tabs.setIndicatorColor(Color.parseColor("#c1014e"));
		
		 backButton = findViewById(R.id.ivback);
		 AdManager.showBannerAd(getApplicationContext(),findViewById(R.id.bottom));
		 AdManager.showInterstitialAd(getApplicationContext(),this);
		 backButton.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {
                // Routes the header icon through the same ad-then-exit path as the system back
                // key.
                onBackPressed();
            }
        });
		tabs.setViewPager(viewPager);
		tabs.setTextColor(Color.WHITE);
		// Converts 15dp to pixels. For example, density 2.0 gives 30.
		tabs.setTextSize((int) (getResources().getDisplayMetrics().density * 15.0F));
	}
	
	/**
	 * Builds both fragments once in the constructor, so every call to getItem() returns the same
	 * instances. Any position other than 1 maps to the online tab.
	 */
	class ThemePagerAdapter extends FragmentPagerAdapter {
		public ThemePagerAdapter(FragmentManager fm) {
			super(fm);
			onlineFragment = new OnlineThemeFragment();
			recommendedFragment = new RecommendedThemeFragment();
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return onlineFragment;
			case 1:
				return recommendedFragment;
			default:
				return onlineFragment;
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The pager asks only for positions below getCount, so the index stays within titles.
			return titles[position];
		}
	}
	
}
