/*
 * Refreshes the app's self-ad settings from a server on a background thread. A comma-separated
 * info file gives a version, a show percentage, a target URL and a nend ad percentage, and these
 * are stored through DataManager. The banner image is downloaded into the app's files directory
 * only when the version differs from the stored one. The server base comes from a system property
 * with a built-in default. getBannerFilePath returns the same path the download writes to.
 */
package com.obrenex;

import android.content.Context;
import android.util.Log;

import com.lantaro.rssreader.data.DataManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SelfAdManager {
	private static final String SERVER_PROPERTY = "selfad.server";
	private static final String DEFAULT_SERVER = "https://adserver.example/selfad/";
	/**
	 * Accepts http, https or ftp, then "://" and one or more URL characters up to the end. Any
	 * surrounding space or newline makes the match fail.
	 */
	private static final String MATCH_URL = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
	private static final String INFO_FILE_NAME = "info.csv";
	private static final String BANNER_FILE_NAME = "banner.png";
	private static final String ENC_CHARSET = "UTF-8";

	private static final String TAG = "SelfAdManager";

	private Context mContext;
	private DataManager mDataManager;

	public interface OnEventListener {
		public void onFinish(boolean isSuccess);
	}

	public SelfAdManager(Context context) {
		mContext = context;
		mDataManager = new DataManager(context);
	}

	/**
	 * onFinish is called on the worker thread, not the UI thread. Any throwable, including a bad
	 * number or a short field list, turns the result into false.
	 */
	public void getSelfAd(final OnEventListener listener) {
		new Thread(new Runnable() {
			public void run() {
				boolean isSuccess = true;
				try {
					String[] info = getSelfAdInfo();

					// Fields are positional: for "3,20,<url>,50" the version is 3, the self-ad
					// percent is 20 and the nend percent is 50.
					int version = Integer.parseInt(info[0]);
					int percent = Integer.parseInt(info[1]);
					String url = info[2];
					int nendAdPercent = Integer.parseInt(info[3]);

					if (url.matches(MATCH_URL) == false) {
						throw new IOException("getSelfAdInfo URL is not match.");
					}
					Log.d(TAG, "version=" + version + ", percent=" + percent + ", url=" + url + ", nendAdPercent=" + nendAdPercent);

					// The edit/commit pair groups the setters into one write, and each value is
					// set only when it differs from the stored one.
					mDataManager.edit();

					if (mDataManager.getSelfAdShowPercent() != percent) {
						mDataManager.setSelfAdShowPercent(percent);
					}

					if (mDataManager.getSelfAdUrlString().equals(url) == false) {
						mDataManager.setSelfAdUrlString(url);
					}

					if (mDataManager.getNendAdShowPercent() != nendAdPercent) {
						mDataManager.setNendAdShowPercent(nendAdPercent);
					}

					mDataManager.commit();

					// The version is stored only after getSelfAdBanner returns without throwing. A
					// failed download leaves the old version, so the next call tries again.
					if (mDataManager.getSelfAdVersion() != version) {
						getSelfAdBanner();
						mDataManager.edit();
						mDataManager.setSelfAdVersion(version);
						mDataManager.commit();
					}
				} catch (Throwable th) {
					th.printStackTrace();
					isSuccess = false;
				}
				listener.onFinish(isSuccess);
			}
		}).start();
	}

	private String[] getSelfAdInfo() throws IOException {

		// The property is read on every request, so changing it affects later calls without
		// rebuilding the manager.
		URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + INFO_FILE_NAME);
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setInstanceFollowRedirects(true);
		con.setRequestMethod("GET");
		con.connect();

		int respCode = con.getResponseCode();
		if (respCode == HttpURLConnection.HTTP_OK) {
			InputStream in = con.getInputStream();
			BufferedReader inReader = new BufferedReader(new InputStreamReader(in, ENC_CHARSET));
			StringBuilder sb = new StringBuilder();
			char[] buff = new char[1024];
			int len;
			while ((len = inReader.read(buff)) >= 0) {
				sb.append(buff, 0, len);
			}
			inReader.close();
			con.disconnect();
			// A plain comma split: there is no quoting, so a comma inside the URL would shift the
			// later fields.
			return sb.toString().split(",");
		}

		con.disconnect();
		throw new IOException("getSelfAdInfo Http ResponseCode is not OK.");
	}

	private void getSelfAdBanner() throws IOException {
		URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + BANNER_FILE_NAME);
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setInstanceFollowRedirects(true);
		con.setRequestMethod("GET");
		con.connect();

		int respCode = con.getResponseCode();
		if (respCode == HttpURLConnection.HTTP_OK) {
			File file = new File(mContext.getFilesDir().getPath() + "/addata/" + BANNER_FILE_NAME);
			// Creates only the addata folder, whose parent, the files directory, already exists.
			file.getParentFile().mkdir();

			byte[] buffer = new byte[4096];
			DataInputStream dataInStream = new DataInputStream(con.getInputStream());
			DataOutputStream dataOutStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

			int readByte;
			// Copies in 4096-byte chunks and replaces any earlier banner file.
			while (-1 != (readByte = dataInStream.read(buffer))) {
				dataOutStream.write(buffer, 0, readByte);
			}
			dataInStream.close();
			dataOutStream.close();

			con.disconnect();
		} else {
			throw new IOException("getSelfAdBanner Http ResponseCode is not OK.");
		}
	}

	public static String getBannerFilePath(Context context) {
		// Must stay in step with the path built in getSelfAdBanner, or readers will not find the
		// banner.
		return context.getFilesDir().getPath() + "/addata/" + BANNER_FILE_NAME;
	}
}
