package com.normevik.seawasp.lite;

import android.os.Handler;
import android.view.View;

import com.admob.android.ads.AdView;

// Shows and hides the ad view on the UI thread
public class Ads {

	private static AdView adView = null;
	// Flag indicating if ads should currently be visible.
	public static boolean isVisible = false;
	private static Handler uiThreadHandler = null;

	/**
	 * Must be called on the UI thread before showAd or hideAd, since the new Handler posts to the
	 * calling thread's looper.
	 */
	public static final void init( AdView _adView ) {
		adView = _adView;
		uiThreadHandler = new Handler();
	}

	public static final void showAd() {
		uiThreadHandler.post( new Runnable() {
			public void run() {
				adView.setVisibility( View.VISIBLE );
				adView.requestFreshAd();
			}
		} );

		// Set at once, before the posted change reaches the view.
		isVisible = true;
	}

	public static final void hideAd() {
		uiThreadHandler.post( new Runnable() {
			public void run() {
				adView.setVisibility( View.GONE );
			}
		} );

		isVisible = false;
	}
}
