package com.lib.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bridalio.player.R;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers with GCM, reports the ID to the backend, and caches it in shared preferences.
 */
public class GcmUtils {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    public static final String RESULT = "Result";
    public static final String RESULT_SUCCESS = "Success";
    public static final String RESULT_FAIL = "Failed";
    public static final String REASON = "Reason";

    /**
     * Dapatkan Registration ID dari dalam shared preferences.
     * Jika kosong, return null.
     */
    public static String getGcmIdFromShare(Context context) {
        // Key "39" holds the registration ID, and "40" holds the version code it was saved with.
        final String registrationId = (String) Tools.getSharedPreferences(context, "39", null);
        if (registrationId == null) {
            Log.i("Registration not found.");
            return null;
        }
        // Check if app was updated; if so, the stored registration ID is not used.
        int registeredVersion = (Integer) Tools.getSharedPreferences(context, "40", -1);
        int currentVersion = Tools.getVersionCode(context);
        if (registeredVersion != currentVersion) {
            Log.i("App version changed.");
            return null;
        }
        Log.i("gcm_id from share = "+registrationId);
        return registrationId;
    }

    /**
     * Mendaftarkan aplikasi untuk GCM (Google Cloud Messaging).
     */
    public static void registerGcmId(final Context context) {
        // Registration runs on a background thread because register() blocks on the network.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "GCM Id: ";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String regid = gcm.register(SENDER_ID);
                    // The result of sendRegistrationIdToBackend is ignored here. The ID is cached
                    // only inside it, on backend success.
                    msg += regid;

                    // Kirimkan registration ID ini ke server aplikasi, dan 
                    // juga simpan ke shared preferences.
                    sendRegistrationIdToBackend(context, regid);

                } catch (IOException ex) {
                    msg += ex.getMessage();
                }
                Log.i(msg);
                return msg;
            }
        }.execute(null, null, null);
    }


    /**
     * Simpan GCM ID ke shared preferences.
     */
    private static void storeRegistrationId(Context context, String regId) {
        Tools.setSharedPreferences(context, "39", regId);
        // Saving the version code with the ID makes an app update invalidate the cached ID.
        Tools.setSharedPreferences(context, "40", Tools.getVersionCode(context));
    }

    /**
     * Kirimkan GCM ID ke server, disertai dengan app name dan imei.
     */
    public static Object sendRegistrationIdToBackend(Context context, String gcmId) {
    	String err = null;
		if (!Tools.checkInternetConnection(context)) {
			err = context.getString(R.string.error_connection);
		} else {
	    	String serverUrl = "http://gcm.example/gcm/register_device.php";
	        int connectionTimeout = 120;
	        int readResponseTimeout = 120;

	        // Parameter
	        List<NameValuePair> p = new ArrayList<>();
	        p.add(new BasicNameValuePair("ApplicationId", "Live Media Player"));
	        // The device identifier is sent as an MD5 hash.
	        p.add(new BasicNameValuePair("Imei", Utils.md5(Utils.getImei_AndroidId(context))));
	        p.add(new BasicNameValuePair("GcmId", gcmId));

			/* get data json on server */
			Object temp = ConnectionManager
					.connectToServer(serverUrl, p, readResponseTimeout, connectionTimeout);
			if (temp instanceof Integer) {
				err = "Http Error Code : " + temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					err = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);

						/* check status result */
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							err = null;
					        // Kalau berhasil, simpan Gcm ID ke shared preferences
					        storeRegistrationId(context, gcmId);
						} else {
							err = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						err = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return err;
	}

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * If it doesn't, display a dialog that allows users to download the APK from the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity activity) {
        // Returns false whenever Play Services is unavailable. A resolution dialog with request
        // code 9000 appears only for user-recoverable errors.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("This device is not supported.");
            }
            return false;
        }
        return true;
    }

}
