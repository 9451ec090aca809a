/*
 * Builds the exit-dialog content from the exit layout and fills it with one advertised product.
 * Tapping the image or the download text opens the product's market URL, reports the click to the
 * ads server on a background task, and records the product's application id as clicked in shared
 * preferences, so MDCAds.showExitDialog skips it later. update must run before any tap, since
 * onClick reads the product it stores. The name and exit texts get their listener from the caller
 * through setOnClick.
 */
package com.bridalio.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.player.R;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExitView extends RelativeLayout implements View.OnClickListener{
	Activity activity;
	TextView tvName,tvDownload,tvSlogan,tvExit;
	ImageView ivAds;
	MDCProduct product;
	public ExitView(Activity act) {
		super(act);
		this.activity=act;
		LayoutInflater infl=(LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children here, so the
		// findViewById calls below can find them.
		infl.inflate(R.layout.exit, this);
		tvName=(TextView) findViewById(R.id.tv_name);
		ivAds=(ImageView) findViewById(R.id.iv_ads);
		tvDownload=(TextView) findViewById(R.id.tv_download);
		tvExit=(TextView) findViewById(R.id.tv_exit);
		tvSlogan=(TextView) findViewById(R.id.tv_slogan);
		// Only the image and the download text are handled by this class; the name and exit texts
		// are wired by setOnClick.
		ivAds.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
	}
	public void setOnClick(OnClickListener onClick){
		tvName.setOnClickListener(onClick);
		tvExit.setOnClickListener(onClick);
	}
	/**
	 * Keeps the product for onClick and loads the image from the product's slogan image URL
	 * through UrlImageViewHelper.
	 */
	public void update(MDCProduct product){
		this.product=product;
		tvName.setText(product.getName());
		tvSlogan.setText(product.getSlogan());
		tvDownload.setText(product.getTextButton());
		UrlImageViewHelper.setUrlDrawable(ivAds, product.getSloganImageURL());
		
	}
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_ads) {
			// The browser is opened first and the click report is sent afterwards, without waiting
			// on it.
			openWeb(activity, product.getMarketURL());
			MDCAsyncTask task = new MDCAsyncTask(activity);
			task.setRunImmediately(true);
			task.setActivity(activity);
			// Report the click to the ads server in the background
			task.start(null, new MDCAsyncTaskInterface.ITask() {

				public Object executeTask(Object param) {
					String path = "http://ads.example/ads/update_ads_click.php";
					ArrayList<NameValuePair> params;
			        Object temp;
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("ApplicationId",  product.getApplicationId()));
					params.add(new BasicNameValuePair("Platform",  String.valueOf(product.getPlatform())));
					// The reply is only logged when it is a String; any other result is ignored
					// and the task returns null.
					temp=MDCConnectionManager.connectToServer(path, params, 60, 60);
					   if(temp instanceof String){
				    	   Log.i("info", (String)temp);
				    	   
				       }
					return null;
				}
			});
			// Marks this application id as clicked under SHARE_FILE straight after starting the
			// task, whatever the server replies, which is the flag showExitDialog filters on.
			Utils.setSharedPreferences(activity, MDCAds.SHARE_FILE, product.getApplicationId(), true);
		} else if (id == R.id.tv_download) {
			// Passing ivAds makes its id match the iv_ads branch, so both views behave the same.
			onClick(ivAds);
		}

	}

	/**
	 * A null URL does nothing, and when no app can handle the view intent the
	 * ActivityNotFoundException is swallowed.
	 */
	public void openWeb(Activity act, String url) {
		if (url != null) {
			Log.i("info", "open Web = " + url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				act.startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
			}
		}

	}
}
