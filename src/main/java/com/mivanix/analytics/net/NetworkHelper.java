/*
 * Uploads JSON payloads to the one server address in InterConfig and reports on the device's
 * network connection. The encrypted upload signs the JSON, derives a key from the GUID returned by
 * Util.getGUID, encrypts and gzips the body, and counts success only when the server answers HTTP
 * 200 with a body reading "1". The plain upload posts raw JSON under the same success rule. The
 * remaining static helpers query ConnectivityManager or WifiManager through the given Context and
 * keep no state, and two of them open system settings screens.
 */
package com.mivanix.analytics.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mivanix.analytics.config.InterConfig;
import com.mivanix.analytics.util.ExtLog;
import com.mivanix.analytics.util.SecurityUtil;
import com.mivanix.analytics.util.Util;
import com.maichecode.SafeCode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkHelper {

	/**
	 * The enum of connected type.
	 */
	public enum ConnectedType {
		/**
		 * NONE
		 */
		NONE,
		/**
		 * WIFI
		 */
		WIFI,
		/**
		 * GPRS
		 */
		GPRS
	}

	/**
	 * 加密方式，发送Post请求.
	 * 
	 * @param context
	 *            上下文
	 * @param strJson
	 *            json
	 * @return boolean
	 */
	public static boolean uploadEncryptionJSON(final Context context, final String strJson) {
		// Resources are declared outside the try so that finally can release whichever of them
		// were opened, and result stays false on every early return.
		HttpURLConnection conn = null;
		ByteArrayOutputStream baos = null;
		ByteArrayOutputStream baosGZip = null;
		GZIPOutputStream gzipout = null;
		InputStream is = null;
		boolean result = false;
		String strUrl = InterConfig.SERVER_IP;
		try {

			URL u = new URL(strUrl);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Accept", "text/plain");
			conn.setRequestProperty("Content-Encoding", "gzip");

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			Util.printDebugLog("uploadEncryptionJSON", "strJson------>" + strJson);
			conn.setRequestProperty("Hmc-Aid", InterConfig.APP_ID);
			Util.printDebugLog("uploadEncryptionJSON", "Hmc-Aid------>" + InterConfig.APP_ID);

			// 获取Guid
			String guid = Util.getGUID().toUpperCase();
			// The same upper-cased GUID is sent as the Ent-Id header and also feeds the key
			// derivation below, so both depend on one value.
			conn.setRequestProperty("Ent-Id", guid);
			Util.printDebugLog("uploadEncryptionJSON", "Ent-Id------>" + guid);

			// 获取签名
			String strSign = getSign(strJson);
			// An empty sign means getSign caught a hashing or encoding exception, so nothing is
			// sent and false is returned, while finally still disconnects the connection.
			if (TextUtils.isEmpty(strSign)) {
				return result;
			}
			conn.setRequestProperty("Sign", strSign);
			Util.printDebugLog("uploadEncryptionJSON", "Sign------>" + strSign);

			// 安全喵封装之Key
			String strKey = SecurityUtil.md5((guid + InterConfig.SAFE_CODE).toUpperCase()).toUpperCase();
			// The key is the upper-cased MD5 of the upper-cased GUID plus SAFE_CODE; an empty hash
			// aborts the upload the same way an empty sign does.
			if (TextUtils.isEmpty(strKey)) {
				return result;
			}
			// The hashed key is passed with the Context to EncodeKey, and the upper-cased result
			// is the key used for the content encoding.
			String eKey = SafeCode.EncodeKey(context, strKey).toUpperCase();

			// 加密内容
			String eContent = SecurityUtil.desEncode(eKey, strJson.getBytes());
			// strJson.getBytes() uses the platform default charset, while the encoded text is
			// written as UTF-8 below.
			Util.printDebugLog("uploadEncryptionJSON", "eContent------>" + eContent);

			// The encoded text is buffered and then copied into a gzip stream, so the request body
			// matches the Content-Encoding gzip header set above.
			baos = new ByteArrayOutputStream();
			baos.write(eContent.getBytes(Charset.forName("UTF-8")));

			baosGZip = new ByteArrayOutputStream();
			gzipout = new GZIPOutputStream(baosGZip);

			baos.writeTo(gzipout);
			gzipout.flush();
			// finish() writes the gzip trailer; without it, baosGZip would hold an incomplete
			// stream when its bytes are read below.
			gzipout.finish();

			// The whole compressed body is written in one call, which sends the POST because
			// setDoOutput was enabled.
			OutputStream os = conn.getOutputStream();
			os.write(baosGZip.toByteArray());
			os.flush();
			os.close();
			Util.printDebugLog("uploadEncryptionJSON", "ResponseCode------>" + conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is));

				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				// Lines are joined without separators, so a body of "1" followed by a newline
				// still matches, but any other text, including an empty body, gives false.
				if (sb.toString().equals("1")) {
					result = true;
				} else {
					result = false;
				}
			} else {
				Util.printDebugLog("uploadEncryptionJSON", "请求失败！------>" + conn.getResponseCode());
				result = false;
			}

		} catch (final Exception e) {
			// Any exception, whether from the network, the encoding or a null returned by a
			// helper, is logged and reported as false.
			e.printStackTrace();
			ExtLog.writeToLog(e);
			result = false;
		} finally {

			// Each close is wrapped in its own try, so one failed close cannot stop the others;
			// closing the byte-array streams has no effect.
			if (conn != null) {
				conn.disconnect();
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (final Exception e) {

				}
			}
			if (baosGZip != null) {
				try {
					baosGZip.close();
				} catch (final Exception e) {

				}
			}
			if (gzipout != null) {
				try {
					gzipout.close();
				} catch (final Exception e) {

				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (final Exception e) {

				}
			}
		}
		return result;
	}

	/**
	 * 发送Post请求.
	 * 
	 * @param strJson
	 *            json
	 * @return boolean
	 */
	public static boolean uploadJSON(final String strJson) {
		// Posts the JSON unencrypted and uncompressed; success again needs status 200 and a body
		// exactly equal to "1", with no line joining as in the encrypted path.
		HttpClient client = null;
		try {
			boolean result = false;
			client = new DefaultHttpClient();
			String postURL = InterConfig.SERVER_IP;
			HttpPost post = new HttpPost(postURL);
			post.addHeader("Content-Type", "application/json");
			StringEntity reqEntity = new StringEntity(strJson, "UTF-8");
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				if (EntityUtils.toString(response.getEntity()).equals("1")) {
					client.getConnectionManager().shutdown();
					result = true;
				} else {
					client.getConnectionManager().shutdown();
					result = false;
				}

			}
			// Non-200 responses fall through to here with result still false.
			client.getConnectionManager().shutdown();
			return result;
		} catch (final Exception e) {
			ExtLog.writeToLog(e);
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			return false;
		}
	}

	/**
	 * 获取签名值.
	 * 
	 * @param jsonContent
	 *            json
	 * @return String
	 */
	private static String getSign(final String jsonContent) {
		try {
			// The sign is the upper-cased MD5 of the JSON followed by the upper-cased MD5 of
			// SAFE_CODE; the checked exceptions make it return "", which the caller treats as an
			// abort.
			return SecurityUtil.md5(jsonContent + SecurityUtil.md5(InterConfig.SAFE_CODE).toUpperCase()).toUpperCase();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * isNetworkAvailable
	 * 
	 * @param context
	 *            context
	 * @return boolean
	 */
	public static boolean NetworkInfoState(final Context context) {

		NetworkInfo.State mobile = getConnectedState(context, ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifi = getConnectedState(context, ConnectivityManager.TYPE_WIFI);

		// States are compared by enum name; the result is true when either mobile or Wi-Fi reports
		// CONNECTED, and UNKNOWN from getConnectedState counts as not connected.
		if ((mobile.name().equals(NetworkInfo.State.CONNECTED.name()))
				|| (wifi.name().equals(NetworkInfo.State.CONNECTED.name()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 得到网络信息.
	 * 
	 * @param context
	 *            context
	 * @return NetworkInfo
	 */
	public static NetworkInfo getNetInfo(final Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, so callers must check for it.
		return connectivity.getActiveNetworkInfo();
	}

	/**
	 * 判断当前连接网络是否可用.
	 * 
	 * @param context
	 *            context
	 * @return isAvailable
	 */
	public static boolean isAvailable(final Context context) {
		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		// Reports only whether the active network is available, which is looser than the CONNECTED
		// check in NetworkInfoState.
		return info.isAvailable();
	}

	/**
	 * 获取WifiIP地址.
	 * 
	 * @param context
	 *            context
	 * @return String
	 */
	public static String getWifiIpAddress(final Context context) {
		String ip = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
					(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
					(ipAddress >> 24 & 0xff));
		} catch (final Exception e) {
			Log.e("getWifiIpError", e.toString());
		}
		return ip;
	}

	/**
	 * 得到连接方式，如WIFI.
	 * 
	 * @param context
	 *            context
	 * @return ConnectedType
	 */
	public static ConnectedType getConnectedType(final Context context) {
		ConnectedType type = ConnectedType.NONE;
		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null) {
			return type;
		}
		final String strType = info.getTypeName();
		// The type name is matched case-insensitively, and any other type, such as ethernet,
		// leaves the result as NONE.
		if (strType.equalsIgnoreCase("wifi")) {
			type = ConnectedType.WIFI;
		} else if (strType.equalsIgnoreCase("mobile")) {
			type = ConnectedType.GPRS;
		}
		return type;
	}

	/**
	 * 得到连接的状态.
	 * 
	 * @param networkType
	 *            networkType
	 * @param context
	 *            context
	 * @return State
	 */
	public static NetworkInfo.State getConnectedState(final Context context,
			final int networkType) {
		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = conMan.getNetworkInfo(networkType);
		// Device types with no NetworkInfo map to UNKNOWN rather than null, so callers can call
		// name() on the result without a check.
		return netInfo == null ? NetworkInfo.State.UNKNOWN : netInfo.getState();
	}

	/**
	 * 跳转到网络设置界面.
	 * 
	 * @param context
	 *            context
	 */
	public static void gotoNetConfigPage(final Context context) {
		// Opens the system wireless settings screen from the given Context and returns at once,
		// without waiting for the user.
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * 跳转到Wifi设置界面.
	 * 
	 * @param context
	 *            context
	 */
	public static void gotoWifiConfigPage(final Context context) {
		// Opens the Wi-Fi settings screen in the same way.
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
