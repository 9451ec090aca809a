/*
 * Stand-in for fr.nghs.android.abd.AdBlockersDetector (not served by any registry). A small working
 * check: it reads this machine's hosts file (Android's /system/etc/hosts, else /etc/hosts) in the
 * background and reports an ad blocker when a known ad network's host is mapped to a loopback or
 * null address there. The callback runs on the main thread.
 */
package fr.nghs.android.abd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AdBlockersDetector {
	private static final String[] HOSTS_FILES = { "/system/etc/hosts", "/etc/hosts" };
	// Ad networks' domains; a host equal to one of them or below it counts.
	private static final String[] AD_DOMAINS = { "doubleclick.net", "googlesyndication.com",
			"googleadservices.com", "admob.com", "mopub.com", "millennialmedia.com", "smaato.net",
			"amazon-adsystem.com", "adcolony.com" };

	public interface Callback {
		void onResult(boolean adBlockerFound, Info info);
	}

	/** What the check found: the hosts file read and the first blocked ad host, if any. */
	public static class Info {
		private final String hostsFile;
		private final String blockedHost;

		Info(String hostsFile, String blockedHost) {
			this.hostsFile = hostsFile;
			this.blockedHost = blockedHost;
		}

		@Override
		public String toString() {
			return "hosts file " + hostsFile + ", blocked ad host " + blockedHost;
		}
	}

	private final Handler handler;

	public AdBlockersDetector(Context context) {
		handler = new Handler(Looper.getMainLooper());
	}

	public void detectAdBlockers(final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Info info = check();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(info.blockedHost != null, info);
					}
				});
			}
		}, "AdBlockersDetector").start();
	}

	private static Info check() {
		for (String path : HOSTS_FILES) {
			File file = new File(path);
			if (!file.canRead()) continue;
			try (BufferedReader in = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = in.readLine()) != null) {
					int hash = line.indexOf('#');
					if (hash >= 0) line = line.substring(0, hash);
					String[] parts = line.trim().split("\\s+");
					if (parts.length < 2 || !isNullAddress(parts[0])) continue;
					for (int i = 1; i < parts.length; i++) {
						if (isAdHost(parts[i])) return new Info(path, parts[i]);
					}
				}
			} catch (IOException e) {
				continue;
			}
			return new Info(path, null);
		}
		return new Info(null, null);
	}

	private static boolean isNullAddress(String address) {
		return address.startsWith("127.") || address.equals("0.0.0.0") || address.equals("::1")
				|| address.equals("::") || address.equals("0:0:0:0:0:0:0:1");
	}

	private static boolean isAdHost(String host) {
		host = host.toLowerCase();
		if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
		for (String domain : AD_DOMAINS) {
			if (host.equals(domain) || host.endsWith("." + domain)) return true;
		}
		return false;
	}
}
