/*
 * Fetches a list of advertised products from the ads server and shows an exit dialog for one of
 * them. init starts a background task whose executeTask calls getAdsConfig, which posts the
 * application id and platform, parses the JSON reply into MDCProduct objects and returns the list
 * to onComplete; onComplete stores it in products and notifies loadConfigComplete. showExitDialog
 * later takes the first product not yet marked clicked, removes it from the list and shows it in
 * an ExitView. The instance from sharedInstant() carries this state between calls, and
 * showExitDialog returns false until a list has loaded.
 */
package com.bridalio.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bridalio.player.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDCAds implements MDCAsyncTaskInterface.setOnCompeteTask, MDCAsyncTaskInterface.ITask {
	Activity activity;
	String applicationId;
	public static MDCAds sharedInstant;
	public ILoadConfigComplete loadConfigComplete;
	public static final String SHARE_FILE="MDCAds-ShareFile";
	public ArrayList<MDCProduct> products;
	int platform=0;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static MDCAds sharedInstant(){
		if(sharedInstant==null){
			sharedInstant=new MDCAds();
		}
		return sharedInstant;
	}
	/**
	 * Each call replaces the activity and application id and starts a fresh fetch whose result
	 * overwrites products.
	 */
	public void init(Activity act,String applicationId){
		this.activity=act;
		this.applicationId=applicationId;
		MDCAsyncTask task=new MDCAsyncTask(act);
		task.setActivity(act);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(this);
		task.start(null, this);
		
	}
	
	/**
	 * A JSONException is printed and turned into a null result, which onComplete treats as no new
	 * list.
	 */
	public Object executeTask(Object param) {
		Object result=null;
		try {
			result = getAdsConfig();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null result leaves products as it was, or null if nothing loaded yet, but the listener
	 * still fires.
	 */
	public void onComplete(int command, Activity controller, Object result) {
		if(result!=null){
			products=(ArrayList<MDCProduct>) result;
		}
		if(loadConfigComplete!=null){
			loadConfigComplete.onComplete();
		}
	}
	
	/**
	 * Each field is set only when its key is present, so missing keys keep the MDCProduct
	 * defaults; a non-numeric value under an integer key makes getInt throw, and the caller then
	 * drops this entry.
	 */
	private MDCProduct getProduct(Context context, JSONObject jsonObj) throws JSONException {
		MDCProduct product = null;
		if (jsonObj != null) {
			product = new MDCProduct();
			if (jsonObj.has("ApplicationId"))
				product.setApplicationId(jsonObj.getString("ApplicationId"));
			if(jsonObj.has("Platform"))
				product.setPlatform(jsonObj.getInt("Platform"));
			if (jsonObj.has("Name"))
				product.setName(jsonObj.getString("Name"));
			if(jsonObj.has("VersionName"))
				product.setVersionName(jsonObj.getString("VersionName"));
			if(jsonObj.has("Slogan"))
				product.setSlogan(jsonObj.getString("Slogan"));
			if(jsonObj.has("SloganImageURL"))
				product.setSloganImageURL(jsonObj.getString("SloganImageURL"));
			if(jsonObj.has("MarketURL"))
				product.setMarketURL(jsonObj.getString("MarketURL"));
			if(jsonObj.has("DirectURL"))
				product.setDirectURL(jsonObj.getString("DirectURL"));
			if(jsonObj.has("MDCStoreURL"))
				product.setMdcStoreURL(jsonObj.getString("MDCStoreURL"));
			if(jsonObj.has("Marketing"))
				product.setMarketing(jsonObj.getInt("Marketing"));
			if(jsonObj.has("ClickCount"))
				product.setClickCount(jsonObj.getInt("ClickCount"));
			if(jsonObj.has("PublishDate"))
				product.setPublishDate(jsonObj.getString("PublishDate"));
			if(jsonObj.has("TextButton"))
				product.setTextButton(jsonObj.getString("TextButton"));
			if(jsonObj.has("PosterImageURL"))
				product.setPosterImageURL(jsonObj.getString("PosterImageURL"));
			if(jsonObj.has("AdsPosition"))
				product.setAdsPosition(jsonObj.getInt("AdsPosition"));
		}
		return product;
	}

	private ArrayList<MDCProduct> getProductFromJson(Context context, JSONArray jaProducts) {
		ArrayList<MDCProduct> products = null;
		if (jaProducts == null) {
			return null;
		}
		JSONArray jArray = jaProducts;
		int size = jArray.length();
		products = new ArrayList<MDCProduct>();
		// A bad element is skipped rather than aborting: for three entries with an invalid middle
		// one, the list holds two products.
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jObj = jArray.getJSONObject(i);
				MDCProduct channel = getProduct(context, jObj);
				if (channel != null) {
					products.add(channel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return products;
	}
	/**
	 * Returns null when the reply is not a String or its Result equals RESULT_FAIL, and the list
	 * stays null when there is no Products key; a reply without a Result key throws JSONException
	 * up to executeTask.
	 */
	private Object getAdsConfig() throws JSONException {
		 ArrayList<MDCProduct> list=null;
		String path="http://ads.example/ads/get_ads_config.php";
		 ArrayList<NameValuePair> params=null;
		// The same 120 is passed for both timeout arguments.
		int timeout = 120;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ApplicationId", applicationId));
		params.add(new BasicNameValuePair("Platform", String.valueOf(platform)));
		Object temp = MDCConnectionManager.connectToServer(path, params,
                timeout, timeout);
		Log.i("info", "response = "+temp);
		if (temp instanceof String) {
			JSONObject obj = new JSONObject((String) temp);
			if(obj.getString(RESULT).equals(RESULT_FAIL))
				return null;
			if (obj.has("Products")) {
				// The Products value is read as a string and parsed again as a JSONArray.
				String result = obj.getString("Products");
				list = getProductFromJson(activity, new JSONArray(result));
			}
		}
		return list;
	}
	public static final String RESULT_SUCCESS="Success";
	public static final String RESULT_FAIL="Failed";
	public static final String RESULT="Result";
	public static final String REASON="Reason";
	
	public interface ILoadConfigComplete{
		void onComplete();
	}
	/**
	 * Returns true only when a dialog is actually shown; the caller's listener goes to the
	 * dialog's name and exit texts.
	 */
	public boolean showExitDialog(Activity act,View.OnClickListener onClick){
		if(products==null || products.isEmpty()){
			return false;
		}
		// Pick the first product whose ad has not been clicked yet
		MDCProduct product=null;
		for (MDCProduct pro : products) {
			// A product with no stored flag defaults to false, so any ad never clicked qualifies.
			if(((Boolean)Utils.getSharedPreferences(act, MDCAds.SHARE_FILE, pro.getApplicationId(), false))==false){
				product=pro;
				// Removing the chosen product means each one is offered once per loaded list: with
				// A clicked, B and C not, B is shown and the list becomes A, C. The break right
				// after removal ends the loop.
				products.remove(pro);
				break;
			}
		}
		if(product==null){
			return false;
		}
		Dialog dialog=new Dialog(act, R.style.ExitDialog);
		ExitView exitView=new ExitView(act);
		exitView.update(product);
		exitView.setOnClick(onClick);
		dialog.setContentView(exitView);
		dialog.show();
		return true;
		
	}

}
