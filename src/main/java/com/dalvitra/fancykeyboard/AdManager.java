/*
 * Static helpers around the Mobile Ads SDK that build, load and place banner and interstitial ads,
 * each catching any Exception so ad failures do not reach the caller. An interstitial is loaded by
 * loadInterstitialAd, which keeps the ad and the close listener in static fields.
 * showInterstitialIfReady later shows that same instance only once it reports loaded. A new load
 * replaces both fields process-wide.
 */
package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    /**
     * Set by loadInterstitialAd; null until the first load, which showInterstitialIfReady checks
     * before touching it.
     */
    public static InterstitialAd interstitialAd;
    static AdClosedListener adClosedListener;


    public static void showBannerAd(Context context,RelativeLayout adContainer) {
        try {
            loadBannerAd(context, adContainer);
        }catch (Exception e){}
    }


    public static void  showInterstitialAd(Context context,AdClosedListener listener) {
        try {
            loadInterstitialAd(context,listener);
        }catch (Exception e){}
    }


    public static void initAds(AdView adView){
        try{
            adView.loadAd(new AdRequest.Builder().build());
        }catch (Exception e ){}
    }


    /**
     * Returns true only when a loaded interstitial was shown; false while none exists, while it is
     * still loading, or if showing threw.
     */
    public static boolean showInterstitialIfReady(Activity activity){
        boolean shown = false;
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        adClosedListener.onAdClosed();
                    }
                });
                shown = true;
            }
        }catch (Exception e){}
        return shown;
    }


    /**
     * Builds a fresh standard banner on each call and appends it to layout, so two calls on one
     * layout add two banners.
     */
    public static void loadBannerAd(Context context,RelativeLayout layout) {
        try {
            AdView adView = new AdView(context);
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(context.getString(R.string.banner));
            adView.loadAd(request);
            layout.addView(adView);
        }catch (Exception e ){}
    }


    /**
     * Loading is asynchronous, so the new ad becomes showable only later, once isLoaded turns
     * true.
     */
    public static void loadInterstitialAd(Context context,AdClosedListener listener) {
        try {
            adClosedListener = listener;
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.full));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }catch (Exception e){}
    }


    public interface AdClosedListener{
        void onAdClosed();
    }
}
