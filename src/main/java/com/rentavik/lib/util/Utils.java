package com.rentavik.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.rentavik.lib.component.FailedToShow;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TextAdType;
import com.rentavik.lib.network.beans.UserAgentInfo;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.Closeable;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Various utility methods
 */
public final class Utils {
	
	/**
	 * Instance of rentavik Logger
	 */
	private final static LoggerExt LOG = LoggerExt.getInstance();

	private final static String TAG = "Utils";

	/**
	 * Instance of Gson
	 */
	private final static Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Device ID = SHA-1 of the raw device id, or the raw device id if SHA-1 is unavailable
	 */
	private static String sSha1DeviceId;
	/**
	 * Platform-provided device id e.g. TelephonyManager.DEVICE_ID
	 */
	private static String sRawDeviceId;
	/**
	 * Platform-provided android id e.g. Secure.ANDROID_ID
	 */
	private static String sRawAndroidId;

	/**
	 * CCS string: network operator;operator name;phone type
	 */
	private static String sCCSString;

	/**
	 * Buffer size used for open streams
	 */
	private static final int IO_BUFFER_SIZE = 4096;
	
	private static final String DEVICE_ID_KEY = "uniqueDeviceIdKey";

	private static final String UNIQUE_DEVICE_ID = "uniqueDeviceId";
	
	private static String sEncAndroidId = "";
	
	private static String sEncDeviceId = "";
	
	private static Context sApplicationContext;
	
	private Utils() {
	}

	/**
	 * Extract class name of factory for network
	 * 
	 * @param networkName
	 *            name of network like admob or custom
	 * @return name of factory
	 */
	public static String extractFactoryClassName(String networkName) {
		return getClassName(networkName, "AdaptorFactory"); //$NON-NLS-1$
	}

	private static String getClassName(String networkName, String appender) {
		String componentClass = capitalize(networkName) + appender;
		return String.format("com.rentavik.lib.component.networkcomponent.%s.%s", networkName, componentClass); //$NON-NLS-1$
	}

	/**
	 * Deserialize object from JSON string representation using GSON parsing to
	 * default java objects
	 * 
	 * @param jsonString
	 *            JSON representation
	 * @param targetClass
	 *            class of the object
	 * 
	 * @return Deserialized object or null if parsing error occurs
	 */
	public static <T> T fromJson(String jsonString, Class<T> targetClass) {
		T res = null;
		try {
			res = GSON.fromJson(jsonString, targetClass);
		} catch (JsonParseException e) {
			LOG.logError(TAG, "Error parsing server response! Response: {0} is not valid JSON string.", //$NON-NLS-1$
					jsonString);
		}
		return res;
	}
	
	/**
	 * Deserialize ResponseObject from JSON string representation using custom
	 * deserializer
	 * 
	 * @param jsonString
	 *            JSON representation
	 * 
	 * @return Deserialized object or null if parsing error occurs
	 */
	public static ResponseObject fromJson(String jsonString) {
		ResponseObject res = null;
		try {
			res = ResponseDeserializer.fromJson(jsonString);
		} catch (JsonParseException e) {
			LOG.logError(TAG, "Error parsing server response! Response: {0} is not valid JSON string.", //$NON-NLS-1$
					jsonString);
		}
		return res;
	}

	/**
	 * Method shuffles srcServerList (duplicates new shuffled list), and add
	 * primaryHost to top of list (if not null)
	 * 
	 * @param srcServerList
	 *            list of hosts to shaffle
	 * @param primaryHost
	 *            host to add to top of the list (skip if null)
	 * @return shuffled list with primaryHost on top (if not null)
	 */
	public static List<String> shuffle(List<String> srcServerList, String primaryHost) {
		final List<String> res = new ArrayList<String>(srcServerList);
		Collections.shuffle(res);
		if (primaryHost != null) {
			res.add(0, primaryHost);
		}

		return res;
	}

	/**
	 * Shuffle a copy of the server list
	 * 
	 * @param srcServerList
	 *            list of servers that is duplicated and shuffled
	 * @return shuffled server list
	 */
	public static List<String> shuffle(List<String> srcServerList) {
		return shuffle(srcServerList, null);
	}

	/**
	 * Check whether the sdk is in the classpath or not
	 * 
	 * @param fullSdkPath
	 *            Full sdk class path e.g. for admob path is
	 *            "com.google.ads.AdView"
	 * @param logTag
	 *            Tag to use in logging
	 * @return <code>true</code> if adaptor available, <code>false</code>
	 *         otherwise
	 */
	public static boolean isSdkAvailable(String fullSdkPath, String logTag) {
		try {
			Class.forName(fullSdkPath);
			return true;
		} catch (ClassNotFoundException e) {
			LOG.logWarning(logTag, "{0} lib is not included in classpath.", fullSdkPath); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Initialize fields needed for CCS string
	 * 
	 * @param context
	 */
	public static void initCCSString(Context context) {
		if (sCCSString == null) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			final String mcc = tm.getNetworkOperator();
			final String carrier = tm.getNetworkOperatorName();
			String phoneType = getPhoneType(tm);

			sCCSString = mcc + ";" + carrier + ";" + phoneType; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public static void setApplicationContext(Context context){
		if (sApplicationContext == null){
			sApplicationContext = context.getApplicationContext();
		}
	}
	
	private static String getPhoneType(TelephonyManager tm) {
		String phoneType;
		switch (tm.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_NONE:
			phoneType = "NONE"; //$NON-NLS-1$
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			phoneType = ""; //$NON-NLS-1$
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			LOG.logWarning(TAG, "This is a CDMA phone so operator name and mcc data can be invalid."); //$NON-NLS-1$
			phoneType = ""; //$NON-NLS-1$
			break;
		default:
			phoneType = "UNKNOWN"; //$NON-NLS-1$
		}
		return phoneType;
	}

	/**
	 * CCS string representation: MCC+CarrierName+PhoneType
	 * 
	 * @return CCS string representation
	 */
	public static String getCCSString() {
		return sCCSString;
	}

	/**
	 * Make first char of a string upper case
	 * 
	 * @param str
	 * @return capitalised string
	 */
	public static String capitalize(String str) {
		return String.format("%s%s", Character.toUpperCase(str.charAt(0)), str.substring(1)); //$NON-NLS-1$
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	/**
	 * Get list of comma separated ids from Failed content ids collection
	 * 
	 * @param failedToShow
	 *            Failed content ids
	 * @return comma separated list of failed ids
	 */
	public static String getFailedIds(Collection<FailedToShow> failedToShow) {
		StringBuilder res = new StringBuilder();
		for (Iterator<FailedToShow> iter = failedToShow.iterator(); iter.hasNext();) {
			FailedToShow fts = iter.next();
			res.append(fts.getRvCr());
			if (iter.hasNext()) {
				res.append(","); //$NON-NLS-1$
			}
		}
		return res.toString();
	}

	/**
	 * Close the stream and log a close exception
	 * 
	 * @param out
	 *            stream to close
	 */
	public static void closeStream(Closeable out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				LOG.logError(TAG, "Error while closing stream!"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Generate simple unique id
	 * 
	 * @return 8 symbols unique identifier
	 */
	public static String generateUID() {
		final String uuid = UUID.randomUUID().toString();
		return uuid.substring(uuid.length() - 8, uuid.length());
	}

	/**
	 * Is SD card access for write enabled for the application
	 * 
	 * @return is SD card access for write enabled
	 */
	public static boolean canWriteToSDCard() {
		File cacheDir = Environment.getExternalStorageDirectory();
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& (cacheDir.canWrite()) && (cacheDir.canRead());
	}

	/**
	 * Get params bytes in ASCII encoding
	 * 
	 * @param params
	 *            parameters to be encoded
	 * @return ASCII bytes, or platform default bytes if ASCII encoding unvailable
	 */
	public static byte[] getParamsBytes(String params) {
		byte[] postParams;
		try {
			postParams = params.getBytes("ASCII"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			LOG.logWarning(TAG, "ASCII encoding is not available! Using platform default."); //$NON-NLS-1$
			postParams = params.getBytes();
		}
		return postParams;
	}

	public static boolean isVideoUrl(String url){
		if (url == null){
			return false;
		}
		return url.endsWith(".mp4") || url.endsWith(".3gp");
	}
	
	public static Drawable getVisitSiteImage(Activity currentActivity){
		return getImage(currentActivity, "VidButton_More_%s.png", true);
	}

	public static Drawable getSkipImage(Activity currentActivity){
		return getImage(currentActivity, "VidButton_Close_%s.png", true);
	}

	public static Drawable getToolbarImage(Activity currentActivity){
		return getImage(currentActivity, "Bar_Gradient.png", false);
	}
	
	private static Drawable getImage(Activity currentActivity, String fileName, boolean appendScale){
		AssetManager am = currentActivity.getAssets();
		String rFileName = fileName;
		InputStream is = null;
		try {
			// fill in the file name pattern
			if (appendScale){
				rFileName = String.format(fileName, "");
			}
			is = am.open(rFileName);
			return Drawable.createFromStream(is, rFileName);
		} catch (IOException e) {
			LOG.logError(TAG, "Can not find image: {0} in assets directory!", rFileName);
		} finally {
			closeStream(is);
		}
		return null;
	}
	
    /**
     * Returns creative's data type by its code.
     * 
     * @param dataType Integer number of data type.
     * @return Data type.
     */
    public static CreativeDataType getDataTypeByCode(Integer dataType) {
        for (CreativeDataType type : CreativeDataType.values()) {
            if (type.getValue().equals(dataType)) {
                return type;
            }
        }
        return null;
    }
    
    /**
     * Returns creative's destination type by its code.
     * 
     * @param destType Integer number of destination type.
     * @return Destination type.
     */
    public static DestinationType getDestinationByCode(Integer destType) {
        for (DestinationType type : DestinationType.values()) {
            if (type.getValue().equals(destType)) {
                return type;
            }
        }
        return null;
    }
    
    public static String get3rdPartySdkName(String params) {
    	String name = "";
    	int idx = params.indexOf("?");
    	if (idx != -1) {
    		name = params.substring(0, idx);
    	}
    	return name;
    }
    
    public static String get3rdPartySdkParams(String params) {
    	String request = "";
    	int idx = params.indexOf("{");
    	if (idx != -1) {
    		request = params.substring(idx, params.length());
    	}
    	return request;
    }
	
	public static boolean isValidRequestParam(String str) {
		return str != null && str.trim().length() != 0;
	}
	
	public static void cancelTask(final AsyncTask<?, ?, ?> task){
		if (task != null){
			task.cancel(true);
		}
	}

	public static void abortRequestTask(final AbortableAsyncTask<?> task){
		if (task != null){
			task.abortRequest();
		}
	}
	
	public static int getIntValue(String value) { 
		int finalValue = 0;
		if (value != null) {
			try {
				finalValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				LOG.logError(TAG, "Error converting int parameter from: {0}", value);
			}
		} else {
			LOG.logDebug(TAG, "Can not convert null string to number, returning 0...");
		}
		return finalValue; 
	}
	
	public static int getIntValue(String value, int defaultValue) {
		int cValue = getIntValue(value);
		if (cValue == 0) {
			cValue = defaultValue;
		}
		return cValue; 
	}
	
	public static boolean isSimpleText(ResponseBean.ResponseData response) {
		return response.getTextAdType().equals(TextAdType.TextAdType_mobile.getValue()) &&
				response.getAdText() != null;
	}

	public static boolean isScript(ResponseBean.ResponseData response){
		Integer dataType = response.getDataType();
		return (dataType.equals(CreativeDataType.CreativeDataType_script.getValue()) &&
				response.getData() != null) ||
				(dataType.equals(CreativeDataType.CreativeDataType_scriptRedirect.getValue()) &&
						response.getUrl() != null);
	}
	
	public static boolean isVideo(ResponseBean.ResponseData response){
		return response.getDataType().equals(CreativeDataType.CreativeDataType_video.getValue()) &&
				response.getVideoUrl() != null;
	}

	public static boolean isTextImage(ResponseBean.ResponseData response){
		return response.getTextAdType().equals(TextAdType.TextAdType_mobileIcon.getValue()) &&
				response.getAdText() != null && response.getImageUrl() != null;
	}
	
	public static boolean isBanner(ResponseBean.ResponseData response){
		return response.getDataType().equals(CreativeDataType.CreativeDataType_image.getValue()) &&
				response.getImageUrl() != null;
	}
	
	public static boolean isThirdPartySDK(ResponseBean.ResponseData response){
		String name = response.getName();
		return name != null && name.equals("custom");
	}
	
	/**
	 * @param context
	 * @return the device id of the phone or sha1 generated id
	 */
	public static String getDeviceId(Context context) {
		return getDeviceSHA1Id(context);
	}
	
	/**
	 * @return the device id of the phone or sha1 generated id
	 */
	public static String getDeviceId() {
		return getDeviceSHA1Id(sApplicationContext);
	}

	/**
	 * Convert bytes array to hex string
	 * 
	 * @param bytes
	 *            bytes array
	 * @return hex string
	 */
	private static String bytesToString(byte[] bytes) {
		StringBuilder buf = new StringBuilder();

		for (byte bt : bytes) {
			String hexString = Integer.toHexString(0xFF & bt);
			if (hexString.length() == 1) {
				buf.append("0").append(hexString); //$NON-NLS-1$
			} else {
				buf.append(hexString);
			}
		}

		return buf.toString();
	}

	/**
	 * Generate sha1 from available device IDs
	 * 
	 * @param context
	 *            Android context
	 * 
	 * @return sha1 id
	 */
	public static synchronized String getDeviceSHA1Id(Context context) {
		if (sSha1DeviceId == null) {
			final String rawId = getRawDeviceId(context);
			MessageDigest sha1;
			try {
				sha1 = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
				sha1.update(rawId.getBytes());
				byte[] shaSum = sha1.digest();
				sSha1DeviceId = bytesToString(shaSum);
			} catch (NoSuchAlgorithmException e) {
				LOG.logWarning(TAG, "SHA-1 algorithm implementation is not found on device!" + //$NON-NLS-1$
						" Using generated device id."); //$NON-NLS-1$
			}

			if (sSha1DeviceId == null) {
				sSha1DeviceId = rawId;
			}
		}

		return sSha1DeviceId;
	}

	/**
	 * Normalize and get unique raw device id
	 * 
	 * @param context
	 *            Android context
	 * @return unique device id
	 */
	public static synchronized String getRawDeviceId(Context context) {
		if (sRawDeviceId == null) {
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			sRawDeviceId = tManager.getDeviceId();
			LOG.logDebug(TAG, "TelephonyManager: deviceID - {0}", sRawDeviceId); //$NON-NLS-1$

			boolean useUniqueDeviceId = !isDeviceIdValid(sRawDeviceId);

			if (useUniqueDeviceId && Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
				LOG.logDebug(TAG, "Trying to get serial of 2.3+ device..."); //$NON-NLS-1$

				sRawDeviceId = SerialNumberUtil.getSerial();
				LOG.logDebug(TAG, "SERIAL: deviceID - {0}", sRawDeviceId); //$NON-NLS-1$
				useUniqueDeviceId = !isDeviceIdValid(sRawDeviceId);
			}

			// Can not get it from telephony manager or serial number,
			// so use the id from the preferences file
			if (useUniqueDeviceId) {
				sRawDeviceId = generateUniqueId(context);
				LOG.logDebug(TAG, "Preferences: deviceID - {0}", sRawDeviceId); //$NON-NLS-1$
			}
		}
		return sRawDeviceId;
	}
	
	/**
	 * Normalize and get unique raw android id
	 * 
	 * @param context
	 *            Android context
	 * @return unique android id
	 */
	public static synchronized String getRawAndroidId(Context context) {
		if (sRawAndroidId == null) {
			sRawAndroidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			LOG.logInfo(TAG, "Secure.ANDROID_ID: andrdoidId - {0}", sRawAndroidId); //$NON-NLS-1$
		}
		
		return sRawAndroidId;
	}

	private static boolean isDeviceIdValid(String deviceId) {
		if (deviceId == null) {
			LOG.logError(TAG, "Device id is null."); //$NON-NLS-1$
			return false;
		}
		
		final boolean isValid = deviceId.length() != 0
				// Simulator - zeros
				&& !deviceId.equals("000000000000000") //$NON-NLS-1$
				// Simulator
				&& !deviceId.equals("0") //$NON-NLS-1$
				// Simulator
				&& !deviceId.equals("unknown"); //$NON-NLS-1$

		if (!isValid) {
			LOG.logError(TAG, "Device id is empty or an emulator."); //$NON-NLS-1$
		}

		return isValid;
	}
	
	public static synchronized String encryptedAndroidId(Context context) {
		if (sEncAndroidId == null || sEncAndroidId.length() == 0) {
			String sAndroidId = getRawAndroidId(context);
			if (sAndroidId != null) {
				sEncAndroidId = encryptId(sAndroidId);
			} else {
				LOG.logWarning(TAG, "Current android id is null, could not encrypt id.");
			}
		}

		return sEncAndroidId;
	}

	public static synchronized String encryptedDeviceId(Context context) {
		if (sEncDeviceId == null || sEncDeviceId.length() == 0) {
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String sDeviceId = null;
			if (tManager != null) {
				sDeviceId = tManager.getDeviceId();
			}
			if (sDeviceId != null) {
				sEncDeviceId = encryptId(sDeviceId);
			} else {
				LOG.logWarning(TAG, "Current device id is null, could not encrypt id.");
			}
		}

		return sEncDeviceId;
	}	
	
	private static String encryptId(String sDeviceId) {
		String sEnc = null;
		try {
			sEnc = Crypto.encrypt("", sDeviceId);
		} catch (Exception e) {
			LOG.logError(TAG, e.getMessage());
		}

		return sEnc;
	}
	
	public static String encrypt(String key, String string) throws Exception {
		return Crypto.encrypt(key, string);
	}
	
	public static String decrypt(String key, String string) throws Exception {
		return Crypto.decrypt(key, string);
	}

	private static String generateUniqueId(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(
				UNIQUE_DEVICE_ID,
				Activity.MODE_PRIVATE);
		final String read = sharedPreferences.getString(DEVICE_ID_KEY, "");
		if (read == "") {
			final String uniqueId = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(DEVICE_ID_KEY, uniqueId);
			if (!editor.commit()) {
				LOG.logError(TAG, "Can not save unique device id in preferences!"
					+ " Your device will not be tracked on server.");
			}
			return uniqueId;
		}
		return read;
	}
	
	/**
	 * Fetches the bitmap from the webonline
	 * 
	 * @param url
	 *            the url to get bitmap from
	 * @return the bitmap from url or null
	 */
	public static Bitmap getBitmapByUrl(String url) {
		Bitmap bm = null;
		try {
			bm = fetchBitmap(url);
		} catch (MalformedURLException e) {
			LOG.logError(TAG, "Url for image is malformed: {0}", url); //$NON-NLS-1$
		} catch (IOException e) {
			LOG.logError(TAG, "Connection problems. Could not load image from url: {0}", url); //$NON-NLS-1$
		} catch (Exception e) { // this should not happen
			LOG.logError(TAG, "Error appeared when fetching bitmap from {0}", url); //$NON-NLS-1$
			LOG.logThrowable(TAG, e);
		}
		return bm;
	}

	private static Bitmap fetchBitmap(String address) throws MalformedURLException, IOException {
		// make it replace whitespaces for %20
		URL url = new URL(address.replace(" ", "%20"));

		final URLConnection connection = url.openConnection();
		connection.setUseCaches(true);
		connection.connect();

		FlushedInputStream bis = new FlushedInputStream(connection.getInputStream());
		final Bitmap bm = BitmapFactory.decodeStream(bis);
		bis.close();

		return bm;
	}

	/** Stream whose skip reads a byte when the wrapped stream skips nothing. */
	private static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					final int byteRead = read();
					if (byteRead < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1L;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	
	public static UserAgentInfo getUserAgent(Context context) {
		UserAgentInfo ua = new UserAgentInfo();
		ua.setPlatformVersion(Build.VERSION.RELEASE);
		ua.setDevice(Build.MODEL);
		ua.setDeviceFamily(Build.BRAND);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ua.setScreenResolution(metrics.widthPixels + "" + metrics.heightPixels);
		String density = "";
		/* hdpi,mdp,ldpi etc */
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) { /*Constant DENSITY_HIGH was added in 1.6 api(4 sdk)*/
			
			if (metrics.density < 1) {
				density = "";
			} else if (metrics.density == 1) {
				density = "Medium";
			} else if (metrics.density > 1) {
				density = "High";
			} 
		} else {
			density = DensityDpiProvider.getDisplayDensity(metrics);
		}
		ua.setDensity(density);
		return ua;
	}
	
	public static float getScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static float scale(Context context, int originalSize) {
		return originalSize * getScale(context);
	}
	
	public static void writeToOutput(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
	public static String getAppPackage(Context context){
	    PackageManager pm = context.getPackageManager();  
	    String packageName = "";
	    try {
	    	PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	    	packageName = pi.packageName;
	    } catch (PackageManager.NameNotFoundException e) {
	    	LOG.logError(TAG, "Could not get package name.");
	    }
	    return packageName;
	}

	/**
	 * Creates an http client with the connect and read timeouts of {@link TimeoutManager}.
	 * 
	 * @return http client
	 */
	public static HttpClient getClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TimeoutManager.getConnectTimeout());
		HttpConnectionParams.setSoTimeout(httpParameters, TimeoutManager.getReadTimeout());
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Contains utility methods for debug of current process state.
	 * 
	 */
	public static class DebugWrapper{
		/** Number of bytes in KB. */
		private static final int BYTES_IN_KB = 1024;
		
		/** Logger tag. */
		private final String mLogTag;
		
		/**
		 * Constructor for DebugWrapper.
		 * 
		 * @param logTag Logger tag.
		 */
		private DebugWrapper(String logTag) {
			mLogTag = logTag;
		}
		
		/**
		 * Gets Debugger with specified logger tag.
		 * 
		 * @param logTag Logger tag.
		 * 
		 * @return new debugger
		 */
		public static DebugWrapper getDebugger(String logTag) {
			return new DebugWrapper(logTag);
		}
		
		/**
		 * Logs current state of process' Native Heap.
		 */
		public void logNativeHeap() {
			if (Constants.IS_DEBUG_MODE) {
				String log = String.format(" - Native heap size: %d KB", 
						Debug.getNativeHeapSize() / BYTES_IN_KB);
				LOG.logDebug(mLogTag, log);

				log = String.format(" - Native heap allocated size: %d KB",
						Debug.getNativeHeapAllocatedSize() / BYTES_IN_KB);
				LOG.logDebug(mLogTag, log);
			}
		}
		
		/**
		 * Logs current state of process' Heaps.
		 */
		public void logAll() {
			logNativeHeap();
			logJavaHeap();
		}
		
		/**
		 * Logs current state of process' Java Heap.
		 */
		public void logJavaHeap() {
			if (Constants.IS_DEBUG_MODE) {
				Runtime currentRuntime = Runtime.getRuntime();
				
				String log = String.format(" - Dalvik max heap size: %d KB",
						currentRuntime.maxMemory() / BYTES_IN_KB);
				LOG.logDebug(mLogTag, log);
				
				log = String.format(" - Dalvik heap size: %d KB",
						currentRuntime.totalMemory() / BYTES_IN_KB);
				LOG.logDebug(mLogTag, log);
			}
		}
	}
}
