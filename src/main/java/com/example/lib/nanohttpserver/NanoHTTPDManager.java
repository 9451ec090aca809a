/*
 * Manages one static SimpleWebServer bound to the device's Wi-Fi address and given PATH_DIRECTORY
 * as its directory. startServer first creates the live media folder and a .nomedia file in it,
 * then starts the server with port 0 unless one is already alive. The other methods report its
 * state and build http addresses from the Wi-Fi address and listening port, giving null or -1
 * while no server is alive.
 */
package com.example.lib.nanohttpserver;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bridalio.data.Constants;
import com.bridalio.utils.Log;

import java.io.File;
import java.io.IOException;

public class NanoHTTPDManager {
	public static String PATH_DIRECTORY = Constants.PATH_SDCARD;
	public static String PATH_LIVE_DICTIONARY = PATH_DIRECTORY+"/livemediaserver";
	public static SimpleWebServer simpleWebServer;
	
	public static
	boolean startServer(Activity context) {
		
		/* create directory */
		File dic = new File(PATH_LIVE_DICTIONARY);
		if(!dic.exists()) {
			dic.mkdirs();
		}
		
		/* add file .nomedia */
		File nomedia = new File(PATH_LIVE_DICTIONARY+"/.nomedia");
		if(!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/* start server */
		if(!isAlive()) {
			String formatedIpAddress = getAddressIp(context);
			simpleWebServer = SimpleWebServer.main(new String[]{"-h", formatedIpAddress, "-p", "0", "-d", PATH_DIRECTORY});
			boolean isListenStart = isAlive();
			if(isListenStart) Log.i("Started server at = " + formatedIpAddress+getPort());
			return isListenStart;
		}
		return true;
	}

	public static String convertPathLocalToPathServer(Context context, String pathLocal) {
		String pathServer = null;
		if (pathLocal != null) {
			pathServer = getAddressServer(context)+pathLocal.replaceFirst(Constants.PATH_SDCARD, "");
		}
		return pathServer;
	}
	
	public static boolean isAlive() {
		return (simpleWebServer!=null)?simpleWebServer.isAlive():false;
	}

	public static void stopServer() {
		if(isAlive()) simpleWebServer.stop();
	}
	
	public static String getAddressServer(Context context) {
		return ((simpleWebServer != null) && simpleWebServer.isAlive())?"http://"+getAddressIp(context)+":"+getPort():null;
	}
	
	public static String getAddressIp(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// The int keeps the first address byte lowest, so 0x0100A8C0 formats as 192.168.0.1.
		String formatedIpAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		Log.i("localhost=: " + formatedIpAddress);
		return formatedIpAddress;
	}

	public static int getPort() {
		return (simpleWebServer!=null) && simpleWebServer.isAlive()?simpleWebServer.getListeningPort():-1;
	}
}
