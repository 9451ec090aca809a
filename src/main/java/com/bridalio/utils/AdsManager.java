/*
 * Manages one banner ad slot and one interstitial slot for the host activity, using ordered lists
 * of (network, id) pairs parsed from pipe-separated strings. showAds records the host activity,
 * layout and params, then either builds a view for the current banner item through createAds or
 * brings back the existing slot. Banner listeners call nextAds on failure, which counts an error
 * and moves to the next list entry, and adsLoadDone on success, which counts a receipt, schedules
 * a close button and animates the slot. All state is static and shared: current items, the
 * wrapping FrameLayout, the host parent and per-network counters. Call setAdsType or
 * setAdsInterstitialType before showAds or initInterstitial, and initInterstitial before
 * showInterstitial.
 */
package com.bridalio.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class AdsManager{
	static String tag = AdsManager.class.getSimpleName();
	/**
	 * Set true by listeners once a banner has loaded and reset by every showAds call; nextAds
	 * returns early while it is true, so a late failure callback does not replace an ad that is
	 * already showing.
	 */
	public static boolean bGetAds;
	public static Activity activity;
	public static FrameLayout adsLayout;
	public static View adView;
	public static RelativeLayout parent;
	public static RelativeLayout.LayoutParams lp;
	public static AdsItem adsItem;
	public static AdsItem adsInterstitialItem;
	public static ArrayList<AdsItem> adsList;
	public static ArrayList<AdsItem> adsInterstitialList;
	/**
	 * Compared against the ADS_MODE values: 0 makes createAds build nothing, 1 and 3 skip the
	 * delayed close button, 1 keeps the slot after a click, and 4 makes showAds rotate networks
	 * and nextAds wrap to the list head.
	 */
	public static int adsController = 2;//see ADS_MODE: 0 no ads, 1 ads, 2 ads with close button,
									//3 ads without close button, 4 multi ads
	public static int adsInterstitialInterval;
	public static int showInterstitialCounter = 0;
	public static final int ID_ADS = R.id.ads_id;
	/**
	 * createAds ignores any banner type not in this array, and the static block seeds one zero
	 * counter per entry in each counter map.
	 */
	public static final String[] ADS_TYPE= {"mopub","admob","airpush","amazon","mmedia","inmobi","mdc","local","soma","startapp","customer"};
	/**
	 * Posts message 1, which adds the close button after adsDelayAddCloseBtn seconds; every
	 * removal path clears that message.
	 */
	private static ADSHandler adsHander;
	/**
	 * When both this handler and runShowAds are set, hideAds and removeHandler cancel the pending
	 * runnable.
	 */
	public static Handler handler = null;
	public static Runnable runShowAds = null;
	public static int adsOption =0;
	public static int adsDelay =5;
	/**
	 * adsLoadDone multiplies this by 1000 to get the message delay, so 5 gives 5000 ms.
	 */
	public static int adsDelayAddCloseBtn =5;// seconds
	
	static MMInterstitial mmInterstitial;
	static InterstitialAd interstitialAd;
	public enum ADS_MODE
	{
		NO_ADS(0),
		ADS(1),
		ADS_CLOSE_BTN(2),
		ADS_NO_CLOSEBTN(3),
		MULTI_ADS(4);
		private int _value;
	    ADS_MODE(int Value) {
	        this._value = Value;
	    }
		public int getValue() {
			return _value;
		}
		/**
		 * Scans every constant and returns null for an integer with no match, such as 5.
		 */
		public static ADS_MODE fromInt(int i) {
	        for (ADS_MODE b : ADS_MODE.values()) {
	            if (b.getValue() == i) { return b; }
	        }
	        return null;
	    }
	}

	/**
	 * Per-network counters keyed by the names in ADS_TYPE. onAdsError, onAdsReceiver and
	 * onAdsClick depend on the zeros seeded here, and onAdsRequest treats a missing key as 0.
	 */
	public static HashMap<String,Integer> adsRequests = new HashMap<String,Integer>();
	public static HashMap<String,Integer> adsReceivers = new HashMap<String,Integer>();
	public static HashMap<String,Integer> adsClicks = new HashMap<String,Integer>();
	public static HashMap<String,Integer> adsErrors = new HashMap<String,Integer>();
	
	static{
		for(String str: ADS_TYPE)
		{
			adsReceivers.put(str, 0);
			adsRequests.put(str, 0);
			adsClicks.put(str, 0);
			adsErrors.put(str, 0);

		}
		adsHander = new ADSHandler(activity);
		adsInterstitialInterval = 2;
	}
	/**
	 * Moves the existing slot from the old parent to a new one under new params. It does nothing,
	 * and does not record the new activity or layout, while there is no slot or no recorded
	 * parent.
	 */
	public static void changeParentLayout(Activity layoutAct, RelativeLayout layout, RelativeLayout.LayoutParams layoutParam){
		Log.i("Ads on LayoutParam Change");
		if(adsLayout != null && parent != null){
				parent.removeView(adsLayout);
				lp = layoutParam;
				activity = layoutAct;
				parent = layout;
				adsLayout.setId(ID_ADS);
				parent.addView(adsLayout, lp);
		}
	}
	public static void changeLayoutParam(RelativeLayout.LayoutParams layoutParamCandy){
		if (adsLayout != null)
		{
			Log.i("ads change layout param");
			adsLayout.setLayoutParams(layoutParamCandy);
		}
	}
	/**
	 * Splits both strings on '|' and pairs the tokens by position: "admob|mmedia" with "a|b" gives
	 * two items. If the counts differ, the new list stays empty and nextAdsInterstitial returns
	 * false. StringTokenizer skips empty tokens, so "admob||mmedia" counts as two.
	 * adsInterstitialItem is not reset here.
	 */
	public static void setAdsInterstitialType(String ads, String id)
	{
		Log.i("ads Interstitial id =" +id);
		Log.i("ads Interstitial type = "+ads);
		if(ads != null && id !=null)
		{
			adsInterstitialList = new ArrayList<AdsItem>();
			ArrayList<String> aAds = new ArrayList<String>();
			ArrayList<String>  aId = new ArrayList<String>(); 
			StringTokenizer st = new StringTokenizer(ads, "|");
			while(st.hasMoreTokens()){
				aAds.add(st.nextToken());
			}
			st = new StringTokenizer(id, "|");
			while(st.hasMoreTokens()){
				aId.add(st.nextToken());
			}
			if(aAds.size() == aId.size()){
				for(int i=0,length=aAds.size(); i< length; i++){
					adsInterstitialList.add(new AdsItem(aAds.get(i), aId.get(i)));
				}
			}

			for(AdsItem item : adsInterstitialList){
				item.log();
			}
		}
	}
	/**
	 * Builds the banner list in the same way as setAdsInterstitialType. A count mismatch leaves it
	 * empty, and showAds then falls back to a single "local" item. adsItem is not reset here.
	 */
	public static void setAdsType(String ads, String id)
	{
		Log.i("ads id =" +id);
		Log.i("ads type = "+ads);
		if(ads != null && id !=null)
		{
			adsList = new ArrayList<AdsItem>();
			ArrayList<String> aAds = new ArrayList<String>();
			ArrayList<String>  aId = new ArrayList<String>(); 
			StringTokenizer st = new StringTokenizer(ads, "|");
			while(st.hasMoreTokens()){
				aAds.add(st.nextToken());
			}
			st = new StringTokenizer(id, "|");
			while(st.hasMoreTokens()){
				aId.add(st.nextToken());
			}
			if(aAds.size() == aId.size()){
				for(int i=0,length=aAds.size(); i< length; i++){
					adsList.add(new AdsItem(aAds.get(i), aId.get(i)));
				}
			}

			for(AdsItem item : adsList){
				item.log();
			}
		}
	}
	/**
	 * Does nothing before the first slot exists; otherwise it undoes the GONE state that hideAds
	 * sets and raises the slot above its siblings.
	 */
	public static void bringAdsToFront(){
		Log.i("bring ads to front");
		if (adsLayout == null) return;

		if(adsLayout.getVisibility() != View.VISIBLE)
			adsLayout.setVisibility(View.VISIBLE);

		adsLayout.bringToFront();
	}
	/**
	 * Returns at once when proVersionState is 1. adsItem persists across calls and only destroyAds
	 * clears it, so repeated calls keep the current network. In mode 4 an existing slot is
	 * replaced by the next network through nextAds, which calls back into showAds. Each call
	 * counts a request for whichever item is current when it ends.
	 */
	public static void showAds(Activity act, RelativeLayout layout, RelativeLayout.LayoutParams layoutParam){
		Log.i("show ads");
		if (Global.proVersionState == 1) return;
		// An absent or empty list gets a single "local" entry, so there is always an item to show.
		if(adsList == null || adsList.isEmpty()){
			if(adsList == null) adsList = new ArrayList<AdsItem>();
			adsList.add(new AdsItem("local","http://store.example"));
		}
		if(adsItem == null) adsItem = adsList.get(0);

		bGetAds = false;

		activity = act;
		parent = layout;
		lp = layoutParam;

		if(adsLayout != null){
			if(adsController == 4) 
				nextAds();
			else 
				bringAdsToFront();
		}
		else {
			createAds(activity, layout, lp);
		}

		onAdsRequest();
	}	
	public static void hideAds(){
		Log.i("hide ads");
		if(runShowAds != null && handler != null) handler.removeCallbacks(runShowAds);
		if(adsLayout != null)
			adsLayout.setVisibility(View.GONE);
	}
	/**
	 * The first call selects index 0. Later calls advance one step and never wrap: with three
	 * items and the current one at index 1, it moves to index 2 and returns true; at index 2 it
	 * returns false. A single-item list returns false once selected. An item missing from the list
	 * gives indexOf -1, so the first entry is selected.
	 */
	public static boolean nextAdsInterstitial()
	{
		if(adsInterstitialList == null || adsInterstitialList.isEmpty()) return false;
		if(adsInterstitialItem ==null)
		{
			adsInterstitialItem = adsInterstitialList.get(0);
		}
		else 
		{
			int length = adsInterstitialList.size();
			if(length == 1) return false;
			int index = adsInterstitialList.indexOf(adsInterstitialItem);
			index++;
			if(index >= length) 
			{
				return false;
			}
			else
			{
				adsInterstitialItem = adsInterstitialList.get(index);
			}
		}
		return true;
	}
	/**
	 * The error count comes first, so mode-4 rotation through showAds also counts as an error for
	 * the outgoing network. With three items and the current one at index 2, mode 4 wraps to index
	 * 0 while other modes stop and leave the failed view in place. A single-item list stops in
	 * every mode. After onAdsClick has cleared activity, the old view is removed but nothing new
	 * is shown.
	 */
	public static void nextAds(){
		Log.i("next ads");

		onAdsError();
		if(bGetAds) return;

		int index = adsList.indexOf(adsItem);
		index++;

		int length = adsList.size();

		if(index >= length) {
			if(adsController == 4 && length >1)adsItem = adsList.get(0);
			else return;
		}
		else
			adsItem = adsList.get(index);

		removeAdsView();
		if (activity != null)
			showAds(activity, parent, lp);
	}
	/**
	 * Stops when there is no current item, when the mode is 0, or when the type is not in
	 * ADS_TYPE. Any view with ID_ADS is first removed from the layout. Most branches then wrap a
	 * network view, centred, in a new FrameLayout with ID_ADS, add it to the layout with the
	 * caller's params, and store both views in the static fields.
	 */
	public static void createAds(Activity layoutAct, RelativeLayout layout, RelativeLayout.LayoutParams layoutParam){
		Log.i("create ads");
		if(adsItem == null) return;
		final String adsType = adsItem.name;
		final String adsId = adsItem.id;

		Log.i("ads Type = " +adsType);
		Log.i("ads id = " +adsId);

		if((adsType == null && adsId == null) || adsController==0)
			return;

		boolean bHas = false;

		for(String s: ADS_TYPE){
			if(adsType.equals(s))
			{
				bHas = true;
				break;
			}
		}
		if(bHas == false) {
			return;
		}
		if(layout != null){
			View oldView = layout.findViewById(ID_ADS);
			if(oldView != null)
				layout.removeView(oldView);
		}

		// Listeners capture this local copy rather than the static field, so clearing the field in
		// onAdsClick does not affect them.
		final Activity activity = layoutAct;
		if(adsType.equals("admob"))
		{
			AdListener listener = new AdListener()
					{
						@Override
						public void onAdClosed() {
							super.onAdClosed();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							nextAds();
							super.onAdFailedToLoad(errorCode);
						}

						@Override
						public void onAdLeftApplication() {
							onAdsClick();
							super.onAdLeftApplication();
						}

						@Override
						public void onAdLoaded() {
							bGetAds = true;
							adsLoadDone(activity);

							if(adsLayout != null){
							}

							super.onAdLoaded();
						}
						@Override
						public void onAdOpened() {
							super.onAdOpened();
						}

					};
					adsLayout = new FrameLayout(activity);
					adsLayout.setId(ID_ADS);
					
					adView = new AdView(activity);
					((AdView)adView).setAdUnitId(adsId);
					((AdView)adView).setAdSize(AdSize.BANNER);

					if(listener != null)
						((AdView)adView).setAdListener(listener);

					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					adsLayout.addView(adView, lp);

					Bundle extras = new Bundle();

					AdMobExtras admobExtras = new AdMobExtras(extras);
					AdRequest adRequest =  new AdRequest.Builder().addNetworkExtras(admobExtras).build();

					((AdView)adView).loadAd(adRequest);
					layout.addView(adsLayout, layoutParam);

		}
		else if(adsType.equals("inmobi") || adsType.equals("airpush")){
			
		}
		else if(adsType.equals("amazon")){
			AdRegistration.enableLogging(activity, true);
			AdRegistration.enableTesting(activity, false);

			adView = new AdLayout(activity, AdLayout.AdSize.AD_SIZE_320x50);
			((AdLayout)adView).setListener(new com.amazon.device.ads.AdListener() {
				@Override
				public void onAdCollapsed(final AdLayout view) {
					Log.i("Ad collapsed.");
				}

				@Override
				public void onAdFailedToLoad(final AdLayout view, final AdError error) {
					Log.i("Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
					nextAds();
				}

				@Override
				public void onAdLoaded(final AdLayout view, final AdProperties adProperties) {
					// This callback sets bGetAds but does not call adsLoadDone, so this network
					// records no receipt, gets no close button and no animation.
					Log.i(adProperties.getAdType().toString() + " Ad loaded successfully.");
					bGetAds = true;
				}

				@Override
				public void onAdExpanded(final AdLayout view) {
					Log.i("Ad expanded.");
				}
			});
			// If setting the key throws, the method returns before any layout is attached,
			// although adView already points at the new AdLayout.
			try{
			AdRegistration.setAppKey(activity, adsId);
			}
			catch(Exception e) {
				return;
			}
			((AdLayout)adView).loadAd(new AdTargetingOptions());

			adsLayout = new FrameLayout(activity);
			adsLayout.setId(ID_ADS);

			LayoutParams lpA = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpA.gravity = Gravity.CENTER;
			adsLayout.addView(adView, lpA);

			layout.addView(adsLayout, layoutParam);
		}
		else if(adsType.equals("mmedia"))
		{
			((MMAdView)(adView = new MMAdView(activity))).setListener(new RequestListener() {
				// A failure advances to the next network. Overlay launch, overlay close and single
				// tap each count as a click.
				@Override public void requestFailed(MMAd mmAd, MMException e) {					
					Log.i("mmedia fail");
					nextAds();
				}
				@Override public void requestCompleted(MMAd mmAd) {
					Log.i("mmedia complete");
					bGetAds = true;
					adsLoadDone(activity);
				}
				@Override public void MMAdRequestIsCaching(MMAd mmAd) {
					Log.i("mmedia caching");
				}
				@Override public void MMAdOverlayLaunched(MMAd mmAd) {
					Log.i("mmedia launched");
					onAdsClick();
				}
				@Override public void MMAdOverlayClosed(MMAd mmAd) { 
					Log.i("mmedia closed");
					onAdsClick();
				}
				@Override public void onSingleTap(MMAd mmAd) { 
					Log.i("mmedia single tap");
					onAdsClick();
				}
			}); 

			((MMAdView)adView).setApid(adsId);
			((MMAdView)adView).setId(MMSDK.getDefaultAdId());

			((MMAdView)adView).setWidth(DisplayUtils.dpToPixels(320));
			((MMAdView)adView).setHeight(DisplayUtils.dpToPixels(50));

			adsLayout = new FrameLayout(activity);
			adsLayout.setId(ID_ADS);

			LayoutParams lpA = new LayoutParams(DisplayUtils.dpToPixels(320), DisplayUtils.dpToPixels(50));
			lpA.gravity = Gravity.CENTER;
			adsLayout.addView(adView, lpA);

			layout.addView(adsLayout, layoutParam);

			((MMAdView)adView).getAd();

			// reload the banner every 30 seconds until this mmedia view is gone or replaced
			final Timer timer = new Timer();
			// The Timer task runs on a background thread, so the identity check and getAd are
			// posted to the UI thread. removeAdsView leaves adView set, so the timer stops only
			// when createAds assigns a different view.
			final View mmView = adView;
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Log.i("refresh mmedia");
								if(adView == mmView)	((MMAdView)mmView).getAd();
								else timer.cancel();
							}
						});
					}
				}
			}, 30000,30000);


		}
		else if(adsType.equals("mdc")){
			// Banner size is 320x50 dp in pixels, and both are passed to the page: at density 2
			// the query is width=640&height=100.
			int height =  DisplayUtils.dpToPixels(50);
			int width = DisplayUtils.dpToPixels(320);

			WebView adsWebView = new WebView(activity);
			adsWebView.setPadding(0, 0, 0, 0);
			adsWebView.setVerticalScrollBarEnabled(false);
			if(Device.apiLevel >= 9) adsWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);			
			adsWebView.setBackgroundColor(0x00000000);

			WebSettings setting = adsWebView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setLoadsImagesAutomatically(true);
			setting.setDefaultTextEncodingName("utf-8");
			
			adsWebView.loadUrl(adsId + "?width=" + width + "&height=" + height);
			adsWebView.setWebViewClient(new WebViewClientEX());

			adView = adsWebView;

			adsLayout = new FrameLayout(activity);
			adsLayout.setId(ID_ADS);

			LayoutParams lpWeb = new LayoutParams(width, height);
			lpWeb.gravity = Gravity.CENTER;
			adsLayout.addView(adView, lpWeb);

			layout.addView(adsLayout, layoutParam);

			// Counted as received right away, without waiting for the page to finish loading.
			adsLoadDone(activity);
		}
		else if(adsType.equals("customer")){
			int height =  DisplayUtils.dpToPixels(50);
			int width = DisplayUtils.dpToPixels(320);

			WebView adsWebView = new WebView(activity);
			adsWebView.setPadding(0, 0, 0, 0);
			adsWebView.setVerticalScrollBarEnabled(false);
			if(Device.apiLevel >= 9) adsWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);			
			adsWebView.setBackgroundColor(0x00000000);

			WebSettings setting = adsWebView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setLoadsImagesAutomatically(true);
			setting.setDefaultTextEncodingName("utf-8");

			// Loads the configured id as the URL unchanged, with no size query, unlike the mdc
			// branch.
			adsWebView.loadUrl(adsId);
			adsWebView.setWebViewClient(new WebViewClientEX());

			adView = adsWebView;

			adsLayout = new FrameLayout(activity);
			adsLayout.setId(ID_ADS);

			LayoutParams lpWeb = new LayoutParams(width, height);
			lpWeb.gravity = Gravity.CENTER;
			adsLayout.addView(adView, lpWeb);

			layout.addView(adsLayout, layoutParam);

			adsLoadDone(activity);
		}
		else if(adsType.equals("local")){
			int height =  DisplayUtils.dpToPixels(50);
			int width = DisplayUtils.dpToPixels(320);

			// A bundled image banner whose configured id is opened through Tools.openWeb on click.
			ImageView ivAds = new ImageView(activity);
			ivAds.setAdjustViewBounds(true);
			ivAds.setImageResource(R.drawable.banner);		
			final String id = adsId;
			ivAds.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The click is counted before the page opens. Outside mode 1, onAdsClick also
					// removes this slot.
					onAdsClick();
					Tools.openWeb(activity, id);
				}
			});
			adView = ivAds;

			adsLayout = new FrameLayout(activity);
			adsLayout.setId(ID_ADS);
			LayoutParams lpWeb = new LayoutParams(width, height);
			lpWeb.gravity = Gravity.CENTER;

			adsLayout.addView(adView, lpWeb);
			layout.addView(adsLayout, layoutParam);

			adsLoadDone(activity);
		}
		else if(adsType.equals("soma")){
			adsLayout = new FrameLayout(activity);
			adsLayout.setId(ID_ADS);

			BannerView ad = new BannerView(activity);
			ad.getAdSettings().setAdType(AdType.ALL);
			// The id must parse as an integer; otherwise Integer.valueOf throws and no slot is
			// built.
			ad.getAdSettings().setAdspaceId(Integer.valueOf(adsId));
			ad.getAdSettings().setPublisherId(0);// publisher id
			// The banner reloads every 60 seconds, so onReceiveAd can fire repeatedly.
			ad.setAutoReloadFrequency(60);
			ad.setAutoReloadEnabled(true);

			ad.addAdListener(new AdListenerInterface(){

				@Override
				public void onReceiveAd(AdDownloaderInterface adDownloader,ReceivedBannerInterface receivedBanner) throws AdReceiveFailed {
					Log.i("SOMA onReceiveAd");
					if(receivedBanner.getErrorCode() != ErrorCode.NO_ERROR){
						nextAds();
					}
					else{
						adsLoadDone(activity);
					}
				}
			});

			ad.setBannerStateListener(new BannerStateListener(){

					@Override
					public void onWillOpenLandingPage(BaseView baseView) {
						Log.i("SOMA onwillopen");
						bGetAds = true;
						onAdsClick();
					}

					@Override
					public void onWillCloseLandingPage(BaseView arg0)
							throws ClosingLandingPageFailed {
						Log.i("SOMA onwillclose");
					}

				});
			ad.asyncLoadNewBanner();
			LayoutParams layoutSoma = new LayoutParams (LayoutParams.WRAP_CONTENT , DisplayUtils.dpToPixels(50));
			layoutSoma.gravity = Gravity.CENTER;
			adsLayout.addView(ad, layoutSoma);
			layout.addView(adsLayout, layoutParam);
		}
		else if(adsType.equals("startapp")){

		}
		else if (adsType.equals("mopub")){
			MoPubView mopubview = new MoPubView(activity); 
			adsLayout = new FrameLayout(activity);
			adsLayout.setId(ID_ADS);

			// Width uses the shorter screen side so the banner fits in both orientations: a
			// 1920x1080 device gives 1080. Height is 60 dp.
			int width = Device.width;
			if(Device.width > Device.height) width = Device.height;
			LayoutParams layoutMopub = new LayoutParams(width, DisplayUtils.dpToPixels(60));
			layoutMopub.gravity = Gravity.CENTER;

			adsLayout.addView(mopubview, layoutMopub);
			layout.addView(adsLayout, layoutParam);

			mopubview.setBannerAdListener(new MoPubView.BannerAdListener(){

				@Override
				public void onBannerClicked(MoPubView arg0) {
					onAdsClick();
				}

				@Override
				public void onBannerCollapsed(MoPubView arg0) {
				}

				@Override
				public void onBannerExpanded(MoPubView arg0) {
				}

				@Override
				public void onBannerFailed(MoPubView arg0,MoPubErrorCode arg1) {
					nextAds();
				}

				@Override
				public void onBannerLoaded(MoPubView arg0) {
					bGetAds = true;
					adsLoadDone(activity);
				}

			});

			// The listener and layout are attached before loadAd, so callbacks for this request
			// reach them.
			mopubview.setAdUnitId(adsId);
			mopubview.loadAd();
		}
	}

	/**
	 * Counts a receipt for the current item. Outside modes 1 and 3, and only while no close button
	 * exists, any pending close-button message is cleared before a new one is posted, so repeated
	 * loads leave one pending message. The slot then bounces in over 3000 ms.
	 */
	public static void adsLoadDone(Context context)
	{
		onAdsReceiver();
		if (adsLayout != null)
		{
			if(adsController != 3 && adsController != 1 && adsLayout.findViewById(R.id.ads_close_btn) == null){
				adsHander.removeMessages(1);
				adsHander.setOwner(context);
				adsHander.sendEmptyMessageDelayed(1, adsDelayAddCloseBtn * 1000);
			}
			YoYo.with(Techniques.BounceInRight)
			.duration(3000)
			.playOn(adsLayout);
		 }
	}
	/**
	 * Runs from ADSHandler after the delay and rechecks for an existing button, since the slot may
	 * have been replaced or the button added meanwhile. The button sits at the right edge at full
	 * slot height.
	 */
	private static void addCloseBtn(Context context)
	{
		CLog.i(tag, "addCloseBtn");
		if (adsLayout != null && adsLayout.findViewById(R.id.ads_close_btn) == null){
			ImageView im = new ImageView(context);
			im.setId(R.id.ads_close_btn);
			im.setImageResource(R.drawable.ic_remove_ads);	

			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			layout.gravity = Gravity.RIGHT;

			adsLayout.addView(im, layout);
		}
	}
	private static void onAdsError(){
		if(adsItem != null){
			// Unboxing relies on the key seeded in the static block for every ADS_TYPE name.
			int index = adsErrors.get(adsItem.name);
			index++;
			adsErrors.put(adsItem.name, index);
		}
	}
	private static void onAdsRequest(){
		if(adsItem != null){
			// A missing key counts as zero here, so the first request for a name gives 1.
			Integer count = adsRequests.get(adsItem.name);
			int index = count == null ? 0 : count;
			index++;
			adsRequests.put(adsItem.name, index);
		}
	}
	private static void onAdsReceiver(){
		if(adsItem != null){
			int index = adsReceivers.get(adsItem.name);
			index++;
			adsReceivers.put(adsItem.name, index);
		}
	}
	/**
	 * Counts a click for the current item. Outside mode 1, the slot is torn down and the host
	 * references are cleared, so nothing shows again until showAds supplies a new activity and
	 * layout.
	 */
	public static void onAdsClick()
	{
		if(adsItem != null){
			int index = adsClicks.get(adsItem.name);
			index++;
			adsClicks.put(adsItem.name, index);
		}
		if(adsController != 1) {
			removeAdsView();
			activity = null; parent = null; lp = null;
		}
	}
	/**
	 * Also clears adsItem, so the next showAds starts again from the first list entry.
	 */
	public static void destroyAds()
	{
		removeAdsView();
		activity = null; parent = null; lp = null; 
		adsItem = null;
	}
	/**
	 * Detaches the slot from the recorded parent, destroys an AdMob view and drops an mmedia
	 * listener, then empties and forgets the wrapper and cancels pending show and close-button
	 * work. adView itself is kept, which the mmedia refresh timer compares against. Afterwards
	 * isAdsAvailable returns false.
	 */
	public static void removeAdsView()
	{
		if(parent != null){
			View oldView = parent.findViewById(ID_ADS);
			if(oldView != null)
				parent.removeView(oldView);
		}

		if(adView instanceof AdView)
			((AdView)adView).destroy();

		if(adView instanceof MMAdView)
			((MMAdView)adView).setListener(null);
		
		DisplayUtils.unbindDrawables(adsLayout, false);
		if(adsLayout != null)
		adsLayout.removeAllViews();

		adsLayout = null;

		removeHandler();
	}
	private static void removeHandler()
	{
		if(runShowAds != null && handler != null) handler.removeCallbacks(runShowAds);
		adsHander.removeMessages(1);
	}
	/**
	 * Every navigation inside a web banner opens through Tools.openWeb with the static activity
	 * and counts as a click. The page opens before onAdsClick runs because that call may clear
	 * activity.
	 */
	static class WebViewClientEX extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("ads Url =" + url);
			Tools.openWeb(activity, url);
			onAdsClick();
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	public static boolean isAdsAvailable()
	{
		return (adsLayout !=null);
	}
	/**
	 * Converts nWidth from dp to pixels and compares it with the screen width: at density 2, 320
	 * becomes 640 and fits only if widthPixels is at least 640.
	 */
	public static boolean canFit(Context context, int nWidth)
	{
		int nWidthInDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nWidth, context.getResources().getDisplayMetrics());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels >= nWidthInDp;
	}

	/**
	 * Parses a "{w,h}" string in dp and rounds to pixels: "{320,50}" at density 1.5 gives 480 and
	 * 75, since 75.5 truncates to 75. Non-numeric parts make parseInt throw.
	 */
	private static RelativeLayout.LayoutParams getLayoutParams(Context context, String format){
		final float scale = context.getResources().getDisplayMetrics().density;
		String[] vals = format.replace("{", "").replace("}", "").split(",", 2);
		int width = (int) (Integer.parseInt(vals[0]) * scale + 0.5f);
		int height = (int) (Integer.parseInt(vals[1]) * scale + 0.5f);
		return new RelativeLayout.LayoutParams(width, height);
	}
	private static int getAdSize(String format){
		return 15;
	}
	/**
	 * Returns at once when proVersionState is 1. It works only after nextAdsInterstitial has
	 * selected an item. Failure listeners advance the list and call this method again, and the
	 * chain ends when nextAdsInterstitial returns false at the end of the list.
	 */
	public static void initInterstitial(Activity activity)
	{
		if (Global.proVersionState == 1) return;

		String adsInterstitial = null;
		String adsInterstitialId = null;
		
		if (adsInterstitialItem != null){
			adsInterstitial = adsInterstitialItem.name;
			adsInterstitialId = adsInterstitialItem.id;
		}
		
		if(adsInterstitial == null || adsInterstitialId == null) return;
		
		Log.i("init interstitial with :" + adsInterstitial + " id :" +adsInterstitialId );
		
		if(adsInterstitial.equals("appnext"))
		{
			
		}
		else if(adsInterstitial.equals("airpush"))
		{
			Log.i("init airpush");
		}
		else if(adsInterstitial.equals("admob"))
		{
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(adsInterstitialId);
			interstitialAd.setAdListener(new AdListener(){				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.e("admob interstitial load failed");
					if(nextAdsInterstitial()) initInterstitial(activity);
					super.onAdFailedToLoad(errorCode);
				}
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
		else if(adsInterstitial.equals("adcolony"))
		{
			Log.i("init adcolony");
			// id format: "<app id>*<zone id>"
			String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
			String ADS_ID = adsInterstitialId;
			int index = adsInterstitialId.indexOf("*");
			if(index != -1){
				ZONE_ID = adsInterstitialId.substring(index+1, adsInterstitialId.length());
				ADS_ID = adsInterstitialId.substring(0, index);
			}
			AdColony.configure(activity, "version:1.0,store:google", ADS_ID, ZONE_ID);
			AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {        
				@Override    
				public void onAdColonyAdAvailabilityChange(boolean isVideoAvailable, String zoneId) 
				{    
					Log.i("adcolony = " + isVideoAvailable);
					if (!isVideoAvailable) {
						// When the zone reports no video available, the next interstitial network
						// is set up instead.
						if(nextAdsInterstitial()) initInterstitial(activity);
					}   
				}
			});

		}
		else if(adsInterstitial.equals("mmedia"))
		{
			Log.i("init mmedia");
			mmInterstitial = new MMInterstitial(activity);
			mmInterstitial.setMMRequest(new MMRequest());
			mmInterstitial.setApid(adsInterstitialId);
			mmInterstitial.setListener(new RequestListener.RequestListenerImpl(){
				@Override
				public void requestCompleted(MMAd mmAd) {
					Log.i("mmedia interestitial complete");
					super.requestCompleted(mmAd);
				}
				@Override
				public void requestFailed(MMAd mmAd, MMException exception) {
					Log.e("mmedia interstitial load failed");
					if(nextAdsInterstitial()) initInterstitial(activity);
					super.requestFailed(mmAd, exception);
				}
			});

			// Starts the download; showInterstitial displays it only once isAdAvailable reports
			// true.
			mmInterstitial.fetch();
		}
		else if(adsInterstitial.equals("startapp"))
		{

		}

	}
	/**
	 * Shows on every adsInterstitialInterval-th call. With interval 2, the calls at counter 0, 2
	 * and 4 show and the calls at 1 and 3 only increment. The counter advances even when the
	 * chosen network has nothing ready, so that turn is lost.
	 */
	public static void showInterstitial(MainActivity activity)
	{
		String adsInterstitial = null;
		String adsInterstitialId = null;

		if (adsInterstitialItem != null){
			adsInterstitial = adsInterstitialItem.name;
			adsInterstitialId = adsInterstitialItem.id;
		}

		if(adsInterstitial == null || adsInterstitialId == null) return;

		if(showInterstitialCounter%adsInterstitialInterval != 0){
			showInterstitialCounter++;
			return;
		}
		else
			showInterstitialCounter++;

		Log.i("show interstitial");

		if(adsInterstitial.equals("admob"))
		{
			Log.i("show interstitial admob");
			if(interstitialAd != null){
				if(interstitialAd.isLoaded())
				{
					interstitialAd.show();
					// A shown AdMob interstitial cannot be reused, so a new one is loaded for the
					// next turn.
					initInterstitial(activity);
				}
				else
					Log.i("admob interstitial loading...");
			}
		}
		else if(adsInterstitial.equals("appnext") || adsInterstitial.equals("inmobi") || adsInterstitial.equals("airpush"))
		{

		}
		else if(adsInterstitial.equals("adcolony"))
		{
			Log.i("show adcolony");
			// The zone is taken from the same '*' split used in initInterstitial; if the video is
			// not ready, the list advances and the next network is set up.
			int index = adsInterstitialId.indexOf("*");
			String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
			if(index != -1)
			{
				ZONE_ID = adsInterstitialId.substring(index+1, adsInterstitialId.length());
			}
			AdColonyVideoAd ad = new AdColonyVideoAd(ZONE_ID);
			if(ad.isReady())
			{
				ad.show();
			}
			else
			{
				Log.i("adcolony is not available, next...");
				if(nextAdsInterstitial())initInterstitial(activity);
			}
		}
		else if(adsInterstitial.equals("startapp"))
		{
			Log.i("show startapp");

		}
		else if(adsInterstitial.equals("mmedia"))
		{
			if(mmInterstitial != null && mmInterstitial.isAdAvailable())
			{
				Log.i("show mmedia");
				mmInterstitial.display();
				// Fetches the next ad right after display so a later turn has one ready.
				mmInterstitial.fetch();
			}
		}
	}
	/**
	 * Holds its owner through WeakHandler, and adsLoadDone replaces that owner with the latest
	 * context. Message 1 adds the close button only if the owner is still reachable when the
	 * message arrives.
	 */
	private static class ADSHandler extends WeakHandler<Context>{

		public ADSHandler(Context owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			Context owner = getOwner();
			switch(msg.what){
			case 1:
				if(owner != null)
					addCloseBtn(owner);
				break;
			}
		}
	}

	/**
	 * One list entry: a network name from the configuration and its id, which is an ad unit, app
	 * key, URL or compound id depending on the network.
	 */
	public static class AdsItem{
		String name;
		String id;
		public AdsItem(String n, String i){
			name = n; id = i;
		}
		public void log(){
			Log.i("ads = " +name +" id = " +id);
		}
		@Override
		public boolean equals(Object o) {
			// Two items are equal when both their names and their ids match. So indexOf in
			// nextAds and nextAdsInterstitial finds the entry with that network name and id, and
			// two entries for the same network with different ids keep their own positions.
			return o instanceof AdsItem && ((AdsItem) o).name != null && ((AdsItem) o).name.equals(name)
					&& (((AdsItem) o).id == null ? id == null : ((AdsItem) o).id.equals(id));
		}
	}

}
