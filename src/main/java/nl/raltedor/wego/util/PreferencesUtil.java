/*
 * Provider-specific app settings are kept in SharedPreferences, and provider branding images are
 * cached in the app's private files directory. The provider-id checks gate other getters, such as
 * the host URI, location publishing and the splash screen. save and saveDefaults write the keys
 * that the getters read back, and resetApp removes most of them again. The image getters build a
 * remote folder URL plus a file name from stored keys and call downloadAndSaveImage, which serves
 * a cached file first and downloads it only when no cached file can be decoded.
 */
package nl.raltedor.wego.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.model.ProviderPreferences;
import nl.raltedor.wego.provider.Provider;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesUtil {
	private static final String LOG_TAG = "PreferencesUtil";
	/**
	 * Shared decode options passed to every bitmap decode in this class, so cached, downloaded and
	 * bundled images all decode with the same settings.
	 */
	private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();

	public PreferencesUtil() {
		OPTIONS.inSampleSize = 4;
	}
	
	public static final boolean isWeGo(final SharedPreferences prefs) {
		boolean retval = false;;
		try {
			// The id is normally a String written by save or saveDefaults; a missing key yields
			// null, which never equals "1".
			retval = "1".equalsIgnoreCase(prefs.getString("paramProviderId", null));
		} catch (ClassCastException e) {
			// When the key holds an int, getString throws ClassCastException; the int is turned
			// into text, so a stored 1 still matches, and a negative or absent value becomes null
			// and gives false.
			int i = prefs.getInt("paramProviderId", -1);
			retval = "1".equalsIgnoreCase(i >= 0 ? "" + i : null);
		}
		return retval;
	}

	/**
	 * Same string-then-int lookup as isWeGo, for provider id "6469"; a stored int 6469 becomes
	 * "6469" and returns true.
	 */
	public static final boolean isSrail(final SharedPreferences prefs) {
		boolean retval = false;;
		try {
			retval = "6469".equalsIgnoreCase(prefs.getString("paramProviderId", null));
		} catch (ClassCastException e) {
			int i = prefs.getInt("paramProviderId", -1);
			retval = "6469".equalsIgnoreCase(i >= 0 ? "" + i : null);
		}
		return retval;
	}

	/**
	 * Same string-then-int lookup as isWeGo, for provider id "6474".
	 */
	public static final boolean isTerschelling(final SharedPreferences prefs) {
		boolean retval = false;;
		try {
			retval = "6474".equalsIgnoreCase(prefs.getString("paramProviderId", null));
		} catch (ClassCastException e) {
			int i = prefs.getInt("paramProviderId", -1);
			retval = "6474".equalsIgnoreCase(i >= 0 ? "" + i : null);
		}
		return retval;
	}

	/**
	 * Same string-then-int lookup as isWeGo, for provider id "6473".
	 */
	public static final boolean isGemeenteAmsterdam(final SharedPreferences prefs) {
		boolean retval = false;;
		try {
			retval = "6473".equalsIgnoreCase(prefs.getString("paramProviderId", null));
		} catch (ClassCastException e) {
			int i = prefs.getInt("paramProviderId", -1);
			retval = "6473".equalsIgnoreCase(i >= 0 ? "" + i : null);
		}
		return retval;
	}

	/**
	 * Get the conditions of use url.
	 * 
	 * @param prefs
	 * @return
	 */
	public static final String getConditionsUrl(final SharedPreferences prefs) {
		return "http://conditions.service.example/client/other_media/conditions_of_use.pdf";
	}

	public static final boolean isPublishLocationEnabled(final SharedPreferences prefs) {
		// For the 6469 provider, publishing is on regardless of the stored flag.
		return PreferencesUtil.isSrail(prefs) || prefs.getBoolean("PARAM_PUBLISH_MY_LOCATION", false);
	}

	public static final boolean isTypeOfUseRelevant(final SharedPreferences prefs) {
		return prefs.getBoolean("PARAM_IS_TYPE_OF_USE_RELEVANT", false);
	}

	public static final boolean isUsingWeGoDirect(final SharedPreferences prefs) {
		// True when the stored flag is set, or when the provider id is 6469 or 6474, even if the
		// flag is false.
		return prefs.getBoolean("PARAM_IS_USING_WEGO_DIRECT", false)
				|| PreferencesUtil.isSrail(prefs) || PreferencesUtil.isTerschelling(prefs);
	}

	public static final boolean showExploreScreen(final SharedPreferences prefs) {
		return prefs.getBoolean("PARAM_SHOW_EXPLORE_SCREEN", true);
	}

	public static final List<String> getTypesOfUse(final SharedPreferences prefs) {
		List<String> retval = new ArrayList<String>();

		try {
			// The list is stored as a JSON array string written by save; a missing key parses as
			// "[]" and gives an empty list.
			JSONArray typesOfUse = new JSONArray(prefs.getString("PARAM_TYPES_OF_USE", "[]"));
			for (int i = 0; i < typesOfUse.length(); i++) {
				retval.add(typesOfUse.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retval;
	}

	public static final void resetApp(final SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("paramProviderId");
		editor.remove("PARAM_APPLICATION_CODE_BMU");
		editor.remove("PARAM_NAMESPACE_BMU");
		editor.remove("PARAM_IMAGE_URL");
		editor.remove("PARAM_VERSION");
		editor.remove("PARAM_LOGO_NAVIGATION_BAR");
		editor.remove("PARAM_BACKGROUND");
		editor.remove("PARAM_BACKGROUND_LOGIN");
		editor.remove("PARAM_SPLASH_SCREEN");
		editor.remove("PARAM_IS_TYPE_OF_USE_RELEVANT");
		editor.remove("PARAM_TYPES_OF_USE");
		editor.remove("PARAM_SERVICE_PHONE_PROVIDER");
		editor.remove("PARAM_HOST_URI");
		editor.remove("PARAM_IS_USING_WEGO_DIRECT");
		editor.remove("PARAM_URL_SUBSCRIBE");
		editor.remove("PARAM_URL_INSTRUCTION_MOVIE");
		editor.remove("paramLoginEmailAddress");
		editor.remove("paramLoginPassword");
		// Auto-login is written as false rather than removed, so a later read sees false even if
		// the caller's default would be true.
		editor.putBoolean("paramLoginAutomatically", false);
		// commit writes synchronously before returning, so a caller that reads the preferences
		// right after the reset sees the cleared state.
		editor.commit();
	}

	public static final void save(final SharedPreferences prefs, final ProviderPreferences providerPreferences,
			final Context context) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("paramProviderId", providerPreferences.getProviderId());
		// The version stored here is what isNewVersion compares against on the next provider
		// update.
		editor.putInt("PARAM_VERSION", providerPreferences.getVersion());
		editor.putString("PARAM_APPLICATION_CODE_BMU", providerPreferences.getApplicationCodeBmu());
		editor.putString("PARAM_NAMESPACE_BMU", providerPreferences.getNamespaceBmu());
		editor.putString("PARAM_IMAGE_URL", providerPreferences.getImageUrl());
		editor.putString("PARAM_LOGO_NAVIGATION_BAR", providerPreferences.getLogoNavigationBar());
		editor.putString("PARAM_BACKGROUND", providerPreferences.getBackground());
		editor.putString("PARAM_BACKGROUND_LOGIN", providerPreferences.getBackgroundLogin());
		editor.putString("PARAM_SPLASH_SCREEN", providerPreferences.getSplashScreen());
		editor.putBoolean("PARAM_IS_TYPE_OF_USE_RELEVANT", providerPreferences.isTypeOfUseRelevant());
		editor.putString("PARAM_SERVICE_PHONE_PROVIDER", providerPreferences.getServicePhoneNumber());
		editor.putString("PARAM_HOST_URI", providerPreferences.getHostUri());
		editor.putBoolean("PARAM_IS_USING_WEGO_DIRECT", providerPreferences.isUsingWeGoDirect());
		editor.putString("PARAM_URL_SUBSCRIBE", providerPreferences.getUrlSubscribe());
		editor.putString("PARAM_URL_INSTRUCTION_MOVIE", providerPreferences.getUrlInstructionMovie());

		// An empty array is written when the list is null, so getTypesOfUse reads back an empty
		// list instead of hitting the "[]" default.
		JSONArray typesOfUse = new JSONArray();
		if (providerPreferences.getTypeOfUse() != null) {
			for (String typeOfUse : providerPreferences.getTypeOfUse()) {
				typesOfUse.put(typeOfUse);
			}
		}
		editor.putString("PARAM_TYPES_OF_USE", typesOfUse.toString());
		editor.commit();
	}

	/**
	 * Provider id "1" makes isWeGo true afterwards, so getHostUri and getSplashScreen ignore the
	 * stored host and image keys.
	 */
	public static final void saveDefaults(final SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("paramProviderId", "1");
		editor.putString("PARAM_APPLICATION_CODE_BMU", "WeGo-Public");
		editor.putString("PARAM_NAMESPACE_BMU", "Wego");
		editor.putString("PARAM_HOST_URI", "https://booking.service.example");
		editor.remove("PARAM_IMAGE_URL");
		editor.remove("PARAM_LOGO_NAVIGATION_BAR");
		editor.remove("PARAM_BACKGROUND");
		editor.remove("PARAM_BACKGROUND_LOGIN");
		editor.remove("PARAM_SPLASH_SCREEN");
		// PARAM_VERSION is neither written nor removed here, so isNewVersion keeps comparing
		// against the last saved provider version.
		editor.putBoolean("PARAM_IS_TYPE_OF_USE_RELEVANT", false);
		editor.putBoolean("PARAM_IS_USING_WEGO_DIRECT", false);
		editor.remove("PARAM_TYPES_OF_USE");
		editor.remove("PARAM_SERVICE_PHONE_PROVIDER");
		editor.remove("PARAM_URL_SUBSCRIBE");
		editor.remove("PARAM_URL_INSTRUCTION_MOVIE");
		editor.commit();
	}

	public static final String getApplicationCodeBmu(final SharedPreferences prefs) {
		return prefs.getString("PARAM_APPLICATION_CODE_BMU", "WeGo-Public");
	}

	public static final String getNamespaceBmu(final SharedPreferences prefs) {
		return prefs.getString("PARAM_NAMESPACE_BMU", "Wego");
	}

	public static final String getUrlSubscribe(final SharedPreferences prefs) {
		// The registration URL from Provider is the fallback when no provider has saved its own
		// subscribe URL.
		return prefs.getString("PARAM_URL_SUBSCRIBE", Provider.urlRegister());
	}

	public static final String getUrlInstructionMovie(final SharedPreferences prefs) {
		return prefs.getString("PARAM_URL_INSTRUCTION_MOVIE", null);
	}

	public static final String getHostUri(final SharedPreferences prefs) {
		String retval = "https://booking.service.example";
		// For the WeGo provider the fixed host is always used, even if PARAM_HOST_URI holds
		// another value.
		if (!isWeGo(prefs)) {
			retval = prefs.getString("PARAM_HOST_URI", retval);
			int length = retval.length();
			if (retval.endsWith("/")) {
				length -= 1;
			}
			retval = retval.substring(0, length);
		}
		return retval;
	}

	public static final boolean isNewVersion(final SharedPreferences prefs, final ProviderPreferences providerPreferences) {
		// A missing version reads as -1, so any provider version of 0 or more counts as new, e.g.
		// 0 > -1.
		return providerPreferences.getVersion() > prefs.getInt("PARAM_VERSION", -1);
	}

	public static final String getServicePhoneNumber(final SharedPreferences prefs, final Context context) {
		// Falls back to the bundled support number when no provider number has been saved.
		return prefs.getString("PARAM_SERVICE_PHONE_PROVIDER",
				context.getString(R.string.wego_phonenumber_support));
	}

	public static final String getEmailDamageSupport(final SharedPreferences prefs, final Context context) {
		return prefs.getString("PARAM_EMAIL_DAMAGE_SUPPORT",
				context.getString(R.string.wego_email_damage_support));
	}

	/**
	 * Load an image from storage.
	 * 
	 * @param context
	 * @param imageName
	 * @return
	 */
	public static Bitmap loadImageFromStorage(final Context context, final String imageName) {
		Bitmap retval = null;

		try {
			// getFileStreamPath resolves the name inside the app's private files directory, where
			// downloadAndSaveImage writes via openFileOutput.
			File filePath = context.getFileStreamPath(imageName);
			if (filePath.exists()) {
				// decodeFile returns null when the file is not a decodable image, so callers get
				// null for a missing file and for a corrupt one alike.
				retval = BitmapFactory.decodeFile(filePath.getAbsolutePath(), OPTIONS);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}

		return retval;
	}

	/**
	 * Check if a file exits (image).
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static boolean exists(final Context context, final String fileName) {
		File filePath = context.getFileStreamPath(fileName);
		return filePath.exists();
	}

	/**
	 * Download an image from url.
	 * 
	 * @param context
	 * @param urlPath
	 * @param imageName
	 * @return
	 */
	public static Bitmap downloadAndSaveImage(final Context context, final String urlPath, final String imageName) {
		// A cached copy is returned without any network access; a download happens only when the
		// file is absent or undecodable.
		Bitmap retVal = PreferencesUtil.loadImageFromStorage(context, imageName);
		if (retVal == null) {
			try {
				URL url = new URL(urlPath + "/" + imageName);
				URLConnection connection = url.openConnection();
				int lengthOfFile = connection.getContentLength();

				// download the file
				if (lengthOfFile == -1) {
					throw new IOException("file size error.");
				}
				InputStream rawStream = connection.getInputStream();
				InputStream input = new BufferedInputStream(rawStream);
				byte[] data = new byte[lengthOfFile];
				int position = 0;
				int bytesRead = 0;
				try {
					// Each read fills the rest of the fixed buffer; the loop stops when the buffer
					// is full or the stream reports end of data.
					while ((position < lengthOfFile) && (bytesRead = input.read(data, position, data.length - position)) != -1) {
						position += bytesRead;
					}
				} finally {
					input.close();
				}

				// A short read leaves the cache untouched, so a later call retries instead of
				// decoding a truncated file.
				if (position != lengthOfFile) {
					throw new IOException("Only read " + position + " bytes; Expected " + lengthOfFile + " bytes");
				}

				// save the file to storage
				FileOutputStream fos = context.openFileOutput(imageName, Context.MODE_PRIVATE);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}

				// The image is decoded from the saved file instead of the byte array, so it gets
				// the same decode options as a cached load.
				retVal = PreferencesUtil.loadImageFromStorage(context, imageName);
			} catch (MalformedURLException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}
		}
		return retVal;
	}

	/**
	 * Delete an image from storage.
	 * 
	 * @param context
	 * @param imageName
	 */
	public static void deleteImageFromStorage(final Context context, final String imageName) {
		try {
			File filePath = context.getFileStreamPath(imageName);
			// Delete the file
			if (!filePath.delete()) {
				Log.e(LOG_TAG, imageName + " could not be deleted.");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Get the logo image.
	 * 
	 * @param preferences
	 * @param context
	 * @return
	 */
	public static Bitmap getLogoNavigationBar(final SharedPreferences preferences, final Context context) {
		String imageUrl = preferences.getString("PARAM_IMAGE_URL", null);
		String logoUrl = preferences.getString("PARAM_LOGO_NAVIGATION_BAR", null);
		// A remote logo is used only when both the image folder and the file name have text;
		// otherwise the bundled navigation logo is decoded.
		return StringUtils.hasText(imageUrl) && StringUtils.hasText(logoUrl) ? downloadAndSaveImage(context, imageUrl,
				logoUrl) : BitmapFactory.decodeResource(context.getResources(), R.drawable.navigation_logo, OPTIONS);
	}

	/**
	 * Get the background image.
	 * 
	 * @param preferences
	 * @param context
	 * @return
	 */
	public static Bitmap getBackground(final SharedPreferences preferences, final Context context) {
		String imageUrl = preferences.getString("PARAM_IMAGE_URL", null);
		String url = preferences.getString("PARAM_BACKGROUND", null);
		// Unlike the logo and login getters, there is no bundled fallback here: without both keys
		// the result is null, and so is a failed download.
		return StringUtils.hasText(imageUrl) && StringUtils.hasText(url) ? downloadAndSaveImage(context, imageUrl, url)
				: null;
	}

	/**
	 * Get the background reserve screen image.
	 * 
	 * @param preferences
	 * @param context
	 * @return
	 */
	public static Bitmap getBackgroundReserve(final SharedPreferences preferences, final Context context) {
		String imageUrl = preferences.getString("PARAM_IMAGE_URL", null);
		// PARAM_BACKGROUND_RESERVE is not written by save, so the remote branch runs only if
		// another writer has set this key.
		String url = preferences.getString("PARAM_BACKGROUND_RESERVE", null);
		return StringUtils.hasText(imageUrl) && StringUtils.hasText(url) ? downloadAndSaveImage(context, imageUrl, url)
				: null;
	}

	/**
	 * Get the login background image.
	 * 
	 * @param preferences
	 * @param context
	 * @return
	 */
	public static Bitmap getBackgroundLogin(final SharedPreferences preferences, final Context context) {
		String imageUrl = preferences.getString("PARAM_IMAGE_URL", null);
		String url = preferences.getString("PARAM_BACKGROUND_LOGIN", null);
		// Falls back to the bundled login background when either key lacks text, but a failed
		// download still returns null.
		return StringUtils.hasText(imageUrl) && StringUtils.hasText(url) ? downloadAndSaveImage(context, imageUrl, url)
				: BitmapFactory.decodeResource(context.getResources(), R.drawable.background_login, OPTIONS);
	}

	/**
	 * Get the splash screen image.
	 * 
	 * @param preferences
	 * @param context
	 * @return
	 */
	public static Bitmap getSplashScreen(final SharedPreferences preferences, final Context context) {
		Bitmap retval = null;
		// For the WeGo provider the stored splash keys are skipped and the bundled image is always
		// used.
		if (!PreferencesUtil.isWeGo(preferences)) {
			String imageUrl = preferences.getString("PARAM_IMAGE_URL", null);
			String url = preferences.getString("PARAM_SPLASH_SCREEN", null);
			if (StringUtils.hasText(imageUrl) && StringUtils.hasText(url)) {
				// Returns directly, so a failed download gives null instead of falling through to
				// the bundled splash image.
				return downloadAndSaveImage(context, imageUrl, url);
			}
		}

		try {
			retval = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_screen, OPTIONS);
		} catch (OutOfMemoryError e) {
			Log.d(LOG_TAG, e.getMessage());
		}

		return retval;
	}

}
